/*
 * Hosts the paint editor: it builds the editing screen around a Workspace document and a
 * CanvasView, then turns menu choices into either commands executed on the document at once or a
 * previewed active tool (a ThreadedFilter) that is later committed or cancelled. Long work runs on
 * new threads behind progress dialogs, and showProgressAndRun additionally asks
 * DismissDialogRunnable to autosave first. Autosaving uses one static thread: onPause starts it,
 * and onResume and checkAutosaveTimer show a blocking dialog while it runs. Brush settings and the
 * overlay colour are serialized to the private file "app_state" when the activity finishes and
 * read back by restoreToolSettings in the same order.
 */
package org.dorvoria.paint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.commonsware.cwac.tlv.TouchListView2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.dorvoria.core.LicenseCheck;
import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.dialogs.BrushDialog;
import org.dorvoria.paint.dialogs.ColorDialog;
import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.PaintUtils;
import org.dorvoria.paint.util.Profiler;

/**
 * Many listeners and runnables are built with a reference to this activity, and most fields and
 * several methods are package-private, so those classes in the same package can reach them.
 */
public class EditDocumentActivity extends ActivityWithAnimatedTransitions {
    /**
     * Static, so it outlives a single activity instance in the process: a new instance still sees,
     * joins or interrupts an autosave thread that an earlier instance started.
     */
    private static Thread autosaveThread = null;
    /**
     * Wraps the active layer in a TransformEffect and makes it the active tool; setActiveTool
     * recognises that type and shows the move/scale/rotate toolbar instead of the parameter bar.
     */
    private void startFreeformTransform() {
        setActiveTool(new TransformEffect(document, document.getActiveLayerId()));
    }

    /**
     * Returns true when there is a problem, that is, when external storage is not in the
     * MEDIA_MOUNTED state; the message dialog's OK button carries a FinishActivityListener for the
     * given activity, and onCreate stops its own set-up when this returns true.
     */
    public static boolean checkSdCardMounted(Activity activity) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showMessageDialog(activity,
                    "There was a problem accessing the SD card. Please check your SD card is accessible and try again.");
            return true;
        }
        
        return false;
    }

    /**
     * Converts the given HTML to styled text and marks up any web links, e-mail addresses, phone
     * numbers and map addresses in it so that they appear as hyperlinks in the UI.
     */
    private static SpannableString linkifyHtml(String input) {
        SpannableString messageContent = new SpannableString(Html.fromHtml(input));
        Linkify.addLinks(messageContent, Linkify.ALL);
        return messageContent;
    }

    public static void showMessageDialog(final Activity activity, String message) {
        Dialog dlg = new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(linkifyHtml(message))
                .setPositiveButton("OK", new FinishActivityListener(activity))
                .create();

        dlg.show();
        // The message TextView can be looked up only after show() has built the dialog's content,
        // so the link movement method is set afterwards; without it the linkified spans would be
        // drawn but would not react to taps.
        TextView messageView = (TextView)dlg.findViewById(android.R.id.message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void showCreditsDialog(Context context) {
        AlertDialog versionInfoDialog = new AlertDialog.Builder(context).create();

        String message = context.getResources().getString(R.string.credits_message);

        versionInfoDialog.setMessage(linkifyHtml(message));
        versionInfoDialog.setCancelable(true);
        // setButton2 is the negative (right-hand) button and setButton the positive one, so "Done"
        // does nothing but close the dialog, while "More apps" hands the context to
        // MoreAppsClickListener.
        versionInfoDialog.setButton2("Done", new NoOpClickListener());

        versionInfoDialog.setButton("More apps", new MoreAppsClickListener(context));

        versionInfoDialog.show();
        TextView messageView = (TextView)versionInfoDialog.findViewById(android.R.id.message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Differs from showBlockingProgress only in passing autosaveFirst as true to
     * DismissDialogRunnable.
     */
    private void showProgressAndRun(Context context, String message, Runnable action) {
        showProgressAndRunWithFlag(context, message, action, true);
    }

    /**
     * The progress dialog is created on the calling thread; the action then runs on a new thread
     * inside DismissDialogRunnable, which is given the dialog together with the autosaveFirst
     * flag.
     */
    private void showProgressAndRunWithFlag(final Context context, String message,
            Runnable action, boolean autosaveFirst) {

        final Dialog dialog = GalleryActivity.showProgressDialog(context, message);

        new Thread(new DismissDialogRunnable(this, autosaveFirst, action, dialog)).start();
    }

    /**
     * Restores the saved tool settings and overlay colour into the document unless it already has
     * them. Falls back to fresh settings when nothing could be restored.
     */
    static void restoreToolSettings(Context context, Workspace document) {
        Log.d("", "Restoring state.");
        ToolSettings primary = document.getPrimaryMask();

        try {
            // The file is read only when no primary mask is set yet. If the document already has
            // one, the method returns at once and keeps its settings, because the fallback at the
            // end is reached only through the catch blocks.
            if (primary == null) {
                FileInputStream fis = context.openFileInput("app_state");

                try {
                    ObjectInputStream ois = new ObjectInputStream(fis);

                    // Objects are read in the order onPause writes them: primary mask, secondary
                    // mask, then the overlay colour as a boxed Integer. A different order or type
                    // fails with a cast error and ends up in the generic catch below.
                    document.setPrimaryMask((ToolSettings)ois.readObject());
                    document.setSecondaryMask((ToolSettings)ois.readObject());
                    document.setOverlayColor(((Integer)ois.readObject()).intValue());

                    Log.d("", "Restore was successful.");
                }

                finally {
                    fis.close();
                }
            }

            return;
        }

        catch (FileNotFoundException e) {
            Log.d("", "No state file found to restore.");
        }

        catch (Exception e) {
            Log.d("", "Error saving.");
            e.printStackTrace();
        }

        document.setPrimaryMask(new ToolSettings());
        document.setSecondaryMask(new ToolSettings());
    }

    /**
     * The preference key works as a seen-flag. An absent key reads as false, so the help is shown
     * on the first call and true is committed at once; every later call with the same key does
     * nothing.
     */
    void showOnceHelp(String preference, String message) {
        boolean invisible = getSharedPreferences("DefaultSharedPreferences", MODE_WORLD_WRITEABLE)
                .getBoolean(preference, false);

        if (!invisible) {
            showSmallMessage(this, message);
            SharedPreferences.Editor prefs = getSharedPreferences("DefaultSharedPreferences",
                    MODE_WORLD_WRITEABLE).edit();
            prefs.putBoolean(preference, true);
            prefs.commit();
        }
    }

    private static void showSmallMessage(Activity activity, String message) {
        // Shrinks the whole text through an HTML small tag. Unlike showMessageDialog, links are
        // not made clickable, and the null listener on "Done" means the button only dismisses the
        // dialog.
        message = "<small>" + message + "</small>";
        Dialog dlg = new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton("Done", null)
                .create();

        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dlg.show();
    }

    /**
     * May be called from background threads: the stack trace is printed on the caller's thread,
     * while the dialog is posted to the UI thread. The finish flag is passed on unchanged, false
     * from reportRecoverableError and true from reportFatalError.
     */
    private void reportError(Throwable e, String message, boolean finish) {
        e.printStackTrace();
        runOnUiThread(new ShowErrorRunnable(this, message, finish));
    }

    /**
     * Remembers the given file as the new autosave and deletes the previous autosave, if any and
     * if autosaving is enabled.
     */
    void replaceAutosavePath(File file) {
        String previousPath = StoragePaths.getAutosavePath(context);
        StoragePaths.setAutosavePath(context, file == null ? null : file.getAbsolutePath());
        Log.d(this.getClass().getName(), "Deleting autosave " + previousPath);

        // The stored path is replaced even when autosaving is disabled; only deleting the old
        // directory depends on autosaveEnabled. Passing null clears the stored path, and
        // discardAndExit and the back-key handler treat a null path as "no autosave".
        if (previousPath != null && autosaveEnabled)
            StoragePaths.deleteArchiveDirectory(new File(previousPath));
    }

    private void setActiveTool(ThreadedFilter command) {
        // The drawing cache stays enabled, with a black background, for as long as a tool is
        // previewing; clearActiveTool turns it off again.
        canvas.setDrawingCacheEnabled(true);
        canvas.setDrawingCacheBackgroundColor(Color.BLACK);

        View layerList = findViewById(R.id.layer_list_panel);
        // panelVisibility keeps the layer list's visibility from before the tool took over, and
        // the layer panels get the fade-out animation only if they were visible at that moment.
        panelVisibility = layerList.getVisibility();
        layerList.setVisibility(View.INVISIBLE);
        findViewById(R.id.layer_settings_panel).setVisibility(View.INVISIBLE);
        findViewById(R.id.tools_panel).setVisibility(View.INVISIBLE);
        findViewById(R.id.effects_panel).setVisibility(View.VISIBLE);

        // A single fade-out Animation instance is started on every panel that is hidden, so they
        // all fade together.
        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        findViewById(R.id.tools_panel).startAnimation(anim);

        if (panelVisibility == View.VISIBLE) {
            layerList.startAnimation(anim);
            findViewById(R.id.layer_settings_panel).startAnimation(anim);
        }

        anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        findViewById(R.id.effects_panel).startAnimation(anim);

        activeTool = command;

        // Only the transform tool gets the three mode buttons. All three listeners share the same
        // button array and active-colour drawable.
        if (activeTool instanceof TransformEffect) {
            findViewById(R.id.transform_layer_toolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.seekbar_toolbar).setVisibility(View.GONE);
            ImageButton moveButton = (ImageButton)findViewById(R.id.move_layer_button);
            ImageButton scaleButton = (ImageButton)findViewById(R.id.scale_layer_button);
            ImageButton rotateButton = (ImageButton)findViewById(R.id.rotate_layer_button);

            ImageButton[] buttons = new ImageButton[] { moveButton, scaleButton, rotateButton };
            final Drawable activeColour = getResources().getDrawable(R.color.view_active_color);

            moveButton.setOnClickListener(new ToolSelectListener(this,
                TransformEffect.MODE_MOVE, buttons, activeColour));
            scaleButton.setOnClickListener(new ToolSelectListener(this,
                TransformEffect.MODE_SCALE, buttons, activeColour));
            rotateButton.setOnClickListener(new ToolSelectListener(this,
                TransformEffect.MODE_ROTATE, buttons, activeColour));

            // Starts the transform tool in move mode.
            moveButton.performClick();

        } else {
            findViewById(R.id.transform_layer_toolbar).setVisibility(View.GONE);
            findViewById(R.id.seekbar_toolbar).setVisibility(View.VISIBLE);

            // Other tools start in the middle of the parameter bar. Progress 50 is shown and
            // passed to setLevel, and applyEffectPreview then reads that same 50 back from
            // effectParameterBar, the same view, before it starts the background preview.
            SeekBar bar = (SeekBar)findViewById(R.id.effect_parameter_bar);
            bar.setProgress(50);
            activeTool.setLevel(50);
            applyEffectPreview();
        }
    }

    /**
     * Applies the active tool to the document (if run is true) or discards it. If the tool is still
     * processing, this is done in the background behind a progress dialog.
     */
    void commitActiveTool(boolean run) {
        if (activeTool == null)
            return;

        // While the tool is still processing, the run flag goes to FinishActiveToolRunnable, which
        // works on a background thread behind a progress dialog. The tool is neither executed nor
        // cleared on this thread.
        if (activeTool.isRunning()) {
            showBlockingProgress(context, "", new FinishActiveToolRunnable(this, run));

        } else {
            // With run false (cancelToolEdit, the back key), the tool is dropped without touching
            // the document. In both cases clearActiveTool restores the canvas and the panels.
            if (run)
                document.execute(activeTool);

            clearActiveTool();
        }
    }

    /**
     * Shows or hides the layer list and layer settings panels.
     * 
     * @param animated
     *            If true an animation will be shown. If false the changes will be immediate.
     * @param visible
     *            Whether the panels should be visible.
     */
    private void setLayerPanelsVisible(boolean visible, boolean animated) {
        if (animated) {
            int id = visible ? android.R.anim.fade_in : android.R.anim.fade_out;
            Animation anim = AnimationUtils.loadAnimation(context, id);

            findViewById(R.id.layer_list_panel).startAnimation(anim);
            findViewById(R.id.layer_settings_panel).startAnimation(anim);
        }

        int visibility = 0;

        if (visible)
            visibility = View.VISIBLE;
        else
            visibility = View.INVISIBLE;

        findViewById(R.id.layer_list_panel).setVisibility(visibility);
        findViewById(R.id.layer_settings_panel).setVisibility(visibility);
    }

    /**
     * Writes the document to a file and returns it.
     */
    File writeDocument() throws IOException {
        Profiler timer = new Profiler();
        // DocumentIo produces the archive file; the Profiler only logs how long the step took.
        File file = DocumentIo.archiveDocument(document);
        timer.logSubtask("xml+bitmaps saved");
        return file;
    }

    static void setButtonEnabled(ImageButton btn, boolean enabled) {
        // Returns early when the state is unchanged, so the colour filter is not reset on every
        // refresh. Disabled buttons are tinted gray with SRC_ATOP, and enabled ones have the
        // filter removed.
        if (btn.isEnabled() == enabled)
            return;

        btn.setEnabled(enabled);

        if (enabled)
            btn.setColorFilter(null);
        else
            btn.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Saves the current document in the background while a progress dialog is shown.
     */
    final void saveDocument(boolean finishAfterSave) {
        showBlockingProgress(context, "Saving...", new SaveDocumentRunnable(this, finishAfterSave));
    }

    /**
     * Blocks the calling thread until the autosave ends. If the document is clean, startAutosave
     * returns false and the wait returns at once, unless an autosave started earlier is still
     * alive, in which case this call waits for that one.
     */
    void autosaveAndWait() {
        startAutosave();
        waitForAutosave();
    }

    /**
     * checkAutosaveTimer triggers a save once getRemaining() reaches zero or goes below it.
     */
    ElapsedTimer autosaveTimer = new ElapsedTimer();

    final void clearActiveTool() {
        // The redraw uses postInvalidate and the panel change goes through runOnUiThread. Both are
        // valid from a background thread, so the method can be called from one.
        canvas.setDrawingCacheEnabled(false);
        activeTool = null;
        canvas.postInvalidate();

        runOnUiThread(new TogglePanelsRunnable(this));
    }

    private void startFreeformTransformTool() {
        startFreeformTransform();
    }

    void showLayerOptionsDialog() {
        int layerId = document.getActiveLayerId();
        boolean visible = document.findLayer(layerId).isVisible();

        // LayerMenuListener receives the position in this array, so the order must not
        // change. The visibility label reflects the visibility captured when the dialog opened.
        CharSequence[] items = { "Add layer", "Duplicate layer", "Merge layer", "Remove layer",
                "Clear layer", visible ? "Hide layer" : "Show layer", "Layer properties" };

        Dialog dlg = new AlertDialog.Builder(context).setTitle("")
                .setItems(items, new LayerMenuListener(this, layerId, visible)).create();

        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dlg.show();
    }

    boolean flag = false;
    /**
     * Gates only the deletion of the previous autosave directory in replaceAutosavePath;
     * startAutosave does not read it.
     */
    boolean autosaveEnabled = true;
    /**
     * Volatile so that changes made on other threads are seen by showAutosaveProgress. While set, it
     * stops a second "Autosaving..." dialog from being stacked.
     */
    volatile boolean autosaving = false;

    /**
     * Starts autosaving the document on a background thread if it has unsaved changes and no
     * autosave is already running.
     * 
     * @return True if an autosave has been started. False otherwise.
     */
    final boolean startAutosave() {
        if (document == null)
            return false;

        // The running check comes before the dirty check, so a call made while a save is in
        // progress returns false even if new edits have been made since that save began.
        if (isAutosaveRunning())
            return false;

        if (!document.isDirty())
            return false;

        // Stored in the static field so that isAutosaveRunning, waitForAutosave and onDestroy can
        // test, join or interrupt it.
        autosaveThread = new Thread(new AutosaveRunnable(this));
        autosaveThread.start();
        
        return true;
    }

    /**
     * Runs once the autosave that the "Autosaving..." dialog waited for has finished, so a later
     * autosave can show its dialog again.
     */
    final void finishAutosaveWait() {
        autosaving = false;
    }

    private static boolean isAutosaveRunning() {
        // A thread that has finished, or a field that is still null, both count as not running.
        return autosaveThread != null && autosaveThread.isAlive();
    }

    final void waitForAutosave() {
        try {
            if (!isAutosaveRunning())
                return;

            Log.d(this.getClass().getName(), "Waiting for autosave thread to finish...");
            // join blocks whichever thread calls this method until the autosave thread ends.
            autosaveThread.join();
            Log.d(this.getClass().getName(), "Autosave thread finished.");
        } catch (InterruptedException e) {
            // If the waiting thread is interrupted, the error is reported as recoverable and the
            // method returns before the autosave has finished.
            reportError(e, "Error saving autosave file.", false);
        }
    }

    void checkAutosaveTimer() {
        Log.d(this.getClass().getName(), "Time remaining on autosave timer "
                + autosaveTimer.getRemaining());

        // A remaining time of zero or less triggers the save. showAutosaveProgress then blocks the UI
        // only if startAutosave actually left a thread running.
        if (autosaveTimer.getRemaining() <= 0.0F) {
            startAutosave();
            showAutosaveProgress();
        }
    }

    /**
     * If an autosave is running, shows a blocking progress dialog until it has finished.
     */
    final void showAutosaveProgress() {
        if (isAutosaveRunning() && !autosaving) {
            autosaving = true;
            // Waits for the autosave before the document lock is taken: the autosave needs it.
            showProgressAndRun(context, "Autosaving...", new WaitAutosaveRunnable(this));
        }
    }

    void toggleLayerPanels() {
        // Any visibility other than VISIBLE, INVISIBLE or GONE, counts as hidden, so the call
        // shows the panels; otherwise it hides them, animated in both cases.
        setLayerPanelsVisible(findViewById(R.id.layer_list_panel).getVisibility() != View.VISIBLE,
                true);
    }

    /**
     * Finishes the activity straight away if there is no autosave; otherwise runs the exit task in
     * the background first.
     */
    final void discardAndExit() {
        if (StoragePaths.getAutosavePath(context) == null) {
            finish();
            return;
        }

        showBlockingProgress(context, "", new ExitRunnable(this));
    }

    void showBlendModesDialog() {
        // The position of the chosen item (0 for "Normal" up to 4 for "Multiply") is what
        // BlendModeListener receives, so the order here matters.
        CharSequence[] items = { "Normal", "Lighten", "Darken", "Screen", "Multiply" };
        new AlertDialog.Builder(context).setTitle("Blend modes")
                .setItems(items, new BlendModeListener(this)).show();
    }

    public final void reportRecoverableError(Throwable e, String message) {
        reportError(e, message, false);
    }

    void runCommandWithProgress(CanvasCommand cmd, String message) {
        // Runs the command inside AddActionRunnable on a background thread, without an autosave
        // first; the menu uses this for dilate and erode.
        showBlockingProgress(context, message, new AddActionRunnable(this, cmd));
    }
    
    public final boolean hasActiveTool() {
        return activeTool != null;
    }

    final void initViews() {
        // Needs document to be set before it is called: it registers an observer on it, reads its
        // undo/redo state and its overlay colour, and hands it to the canvas and the layer
        // adapter.
        setContentView(R.layout.document_editor);
        PaintUtils.setupAdBanner(this);
        showOnceHelp("quickstart_help_popup_shown", getResources().getString(
                R.string.quickstart_help_message));

        zoomLabel = (TextView)findViewById(R.id.zoom_level_label);

        canvas = (CanvasView)findViewById(R.id.gameview);
        canvas.editor = this;

        layerList = (TouchListView2)findViewById(R.id.layer_list);
        // The drag handle is 70dp, converted to pixels for the current screen density.
        layerList.setHandleSize((int)PaintUtils.dpToPixels(this, 70.0F));
        layerList.setOnItemClickListener(new LayerSelectListener(this));
        layerList.setDragListener(new LayerDragListener(this));
        layerList.setDropListener(new LayerReorderListener(this));

        findViewById(R.id.edit_layers_button).setOnClickListener(new EditLayersClickListener(this));

        layerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        layerList.setItemsCanFocus(false);

        SeekBar bar = (SeekBar)findViewById(R.id.layer_opacity_seekbar);
        bar.setOnSeekBarChangeListener(new OpacitySeekBarListener(this));

        ImageButton undo = (ImageButton)findViewById(R.id.undo_button);
        ImageButton redo = (ImageButton)findViewById(R.id.redo_button);
        UiRefreshRunnable refresher = new UiRefreshRunnable(this, bar, undo, redo);

        // The observer runs refresher for document changes, updating the opacity bar and the
        // undo/redo buttons; their starting state is set directly below rather than waiting for a
        // first change.
        document.registerObserver(new UiThreadObserver(this, refresher));

        setButtonEnabled(undo, document.canUndo());
        setButtonEnabled(redo, document.canRedo());

        undo.setOnClickListener(new UndoClickListener(this));

        redo.setOnClickListener(new RedoClickListener(this));

        ImageButton paint = (ImageButton)findViewById(R.id.brush1_tool_button);
        ImageButton smudge = (ImageButton)findViewById(R.id.smudge_tool_button);
        ImageButton fill = (ImageButton)findViewById(R.id.fill_tool_button);
        ImageButton erase = (ImageButton)findViewById(R.id.eraser_tool_button);

        // Each FillModeSelectListener gets the same array and drawable, so selecting one tool can
        // restyle all four buttons.
        ImageButton[] buttons = new ImageButton[] { paint, smudge, fill, erase };
        final Drawable activeColour = getResources().getDrawable(R.color.view_active_color);

        paint.setOnClickListener(new FillModeSelectListener(this,
            EditMode.PAINT_MODE, buttons, activeColour));

        smudge.setOnClickListener(new FillModeSelectListener(this,
            EditMode.SMUDGE_MODE, buttons, activeColour));

        erase.setOnClickListener(new FillModeSelectListener(this,
            EditMode.ERASER_MODE, buttons, activeColour));

        fill.setOnClickListener(new FillModeSelectListener(this,
            EditMode.FILL_MODE, buttons, activeColour));

        // Selects PAINT_MODE as the starting tool through the same listener path a user tap would
        // take.
        paint.performClick();

        findViewById(R.id.configure_tool_button).setOnClickListener(
                new ConfigureToolClickListener(this));
        findViewById(R.id.palette_colour_button1).setOnClickListener(new PaletteClickListener(this));
        findViewById(R.id.layers_button).setOnClickListener(new LayersButtonClickListener(this));

        effectParameterBar = (SeekBar)findViewById(R.id.effect_parameter_bar);
        effectParameterBar.setOnSeekBarChangeListener(new EffectParameterListener(this));
        findViewById(R.id.ok_button).setOnClickListener(new ApplyToolClickListener(this));
        findViewById(R.id.cancel_button).setOnClickListener(new CancelToolClickListener(this));

        // The layer panels start hidden, with no animation.
        setLayerPanelsVisible(false, false);

        canvas.setDocument(document);
        canvas.postInvalidate();

        layerAdapter = new LayerListAdapter(context, document);
        layerList.setAdapter(layerAdapter);

        updatePaletteColour();

        // Fades in the whole content view once everything has been set up.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        Window window = getWindow();
        View topView = window.getDecorView().findViewById(android.R.id.content);
        topView.startAnimation(anim);
    }
    public TextView zoomLabel;
    TouchListView2 layerList;
    private SeekBar effectParameterBar;
    Workspace document;
    CanvasView canvas;
    LayerListAdapter layerAdapter;
    /**
     * The layer list's visibility saved by setActiveTool just before it hides the panels for a
     * tool.
     */
    int panelVisibility = View.INVISIBLE;
    /**
     * Alias for this activity, used throughout as the Context; onDestroy sets it to null.
     */
    Context context = this;

    private void showBlockingProgress(Context context, String message, Runnable r) {
        // Same as showProgressAndRun but without the autosave first, used for saving, exporting,
        // start-up and command tasks.
        showProgressAndRunWithFlag(context, message, r, false);
    }

    public final void reportFatalError(Throwable e, String message) {
        reportError(e, message, true);
    }

    protected ThreadedFilter activeTool;

    public final void applyEffectPreview() {
        // Does nothing when no tool is active. Otherwise the tool's level is taken from the
        // parameter bar and processing starts, with UiPostRunnable passed to the tool along with
        // it.
        if (activeTool == null)
            return;

        UiPostRunnable refresh = new UiPostRunnable(this);
        activeTool.setLevel(effectParameterBar.getProgress());
        activeTool.startProcessing(refresh);
    }

    public final void cancelToolEdit() {
        commitActiveTool(false);
    }

    final void updatePaletteColour() {
        PaintUtils.fillViewColor((ImageButton)findViewById(R.id.palette_colour_button1),
            document.getOverlayColor());
    }

    public final ToolSettings currentToolState() {
        ToolSettings state;

        // Maps the canvas mode to a settings object: paint uses the primary mask, smudge the
        // tertiary mask and eraser the secondary mask. Any other mode, for example FILL_MODE or
        // CROP_MODE, throws, so callers such as the brush dialog must only run in those three
        // modes.
        switch (canvas.mode) {
        default:
        throw new RuntimeException("Invalid tool.");

        case PAINT_MODE:
            state = document.getPrimaryMask();
            break;

        case SMUDGE_MODE:
            state = document.getTertiaryMask();
            break;

        case ERASER_MODE:
            state = document.getSecondaryMask();
            break;
        }

        return state;
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected final void autosaveAndOpenProApp() {
        // Uses showProgressAndRun, so DismissDialogRunnable is asked to autosave before
        // OpenProAppRunnable runs.
        showProgressAndRun(context, "Autosaving...", new OpenProAppRunnable(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 with RESULT_OK imports the returned URI into the active layer and then
        // starts a freeform transform on that layer. Any failure, including a null result intent,
        // is caught and reported as recoverable.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && document != null)
                try {
                    document.execute(new ImportImageCommand(document, document.getActiveLayerId(), data.getData()));
                    startFreeformTransform();
                }

                catch (Throwable e) {
                    reportError(e, "Could not import image.", false);
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When storage is not mounted, set-up stops here and the message dialog from
        // checkSdCardMounted is all that is shown.
        if (checkSdCardMounted(this))
            return;

        PaintUtils.initDensity(context);

        // Start-up runs in EditorStartRunnable on a background thread behind a progress dialog;
        // the screen density is initialised before that.
        Runnable initialize = new EditorStartRunnable(this, this);
        showBlockingProgress(this, "", initialize);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Dialog id 0 is the brush dialog and id 1 the colour dialog; any other id gives null.
        // onPrepareDialog fills in their content each time they are shown.
        switch (id) {
        case 0:
            dialog = new BrushDialog(context);
            break;

        case 1:
            dialog = new ColorDialog(context);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options, menu);

        int[] subMenuIds = { R.id.color_filters_menu, R.id.effects_filters_menu,
                R.id.export_menu };

        // Each of the three sub-menus shows its upgrade item only in the free edition and enables
        // its paid group only in the pro edition.
        for (int id : subMenuIds) {
            SubMenu subMenu = menu.findItem(id).getSubMenu();
            subMenu.findItem(R.id.upgrade_menu).setVisible(LicenseCheck.isFree());
            subMenu.findItem(R.id.upgrade_menu).setOnMenuItemClickListener(
                new MenuItemClickListener(this));
            subMenu.setGroupEnabled(R.id.paid_group, LicenseCheck.isPro());
        }

        // Testing/development menu
        menu.findItem(R.id.dev_menu).setVisible(false);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(this.getClass().getName(), "onDestroy()");

        // Interrupts the static autosave thread whichever instance started it.
        if (autosaveThread != null)
            autosaveThread.interrupt();

        activeTool = null;

        if (document != null)
            document.destroy();

        document = null;

        if (layerList != null)
            layerList.setAdapter(null);

        layerAdapter = null;

        if (layerList != null)
            layerList.setAdapter(null);

        layerList = null;

        // The canvas holds the document and a back-reference to this activity through editor; both
        // are cleared along with the activity's own fields.
        if (canvas != null) {
            canvas.setDocument(null);
            canvas.editor = null;
            canvas = null;
        }

        context = null;

        System.gc();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:

            // Back first cancels an active tool. Otherwise, with a clean document and no stored
            // autosave, discardAndExit finishes at once; in every other case the user chooses
            // Save, Cancel or Discard. The key is always consumed.
            if (hasActiveTool())
                commitActiveTool(false);

            else if (!document.isDirty() && StoragePaths.getAutosavePath(context) == null)
                discardAndExit();

            else new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert).setMessage(
                        "Do you want to save your changes?").setPositiveButton("Save",
                        new SaveAndExitClickListener(this)).setNeutralButton("Cancel", null)
                        .setNegativeButton("Discard", new DiscardClickListener(this)).show();

            return true;

        // E is reported as not handled and is not passed to the superclass; S is consumed without
        // any action.
        case KeyEvent.KEYCODE_E:
            return false;

        case KeyEvent.KEYCODE_S:
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        Log.d(this.getClass().getName(), "onLowMemory");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items follow three routes: file and export tasks run behind a progress dialog (import,
        // share and PSD export autosave first), most filters become a previewed active tool
        // through setActiveTool, and the rest run at once through document.execute. Unknown ids
        // return false.
        switch (item.getItemId()) {
        case R.id.save_menu:
            saveDocument(false);
            return true;

        case R.id.save_copy_menu:
            showBlockingProgress(context, "Saving a copy...", new SaveCopyRunnable(this));
            return true;

        case R.id.import_menu:
            showProgressAndRun(context, "Preparing to import image...", new PickImageRunnable(this));
            return true;

        case R.id.save_png_menu:
            showBlockingProgress(this, "Saving...", new SaveImageRunnable(this, this));
            return true;

        case R.id.share_menu:
            showProgressAndRun(context, "Preparing to share image...", new ExportImageTask(this));
            return true;

        case R.id.set_as_wallpaper_menu:
            showBlockingProgress(this, "Saving...", new SetWallpaperTask(this, this));
            return true;

        case R.id.export_to_psd_menu:
            showProgressAndRun(this, "Preparing to share PSD file...", new ExportPsdTask(this, this));
            return true;

        case R.id.emboss_filter_menu:
            setActiveTool(new EmbossEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.engrave_filter_menu:
            setActiveTool(new EngraveEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.pixelate_filter_menu:
            setActiveTool(new PixelateEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.scatter_filter_menu:
            setActiveTool(new ScatterEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.box_blur_filter_menu:
            setActiveTool(new BoxBlurEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.sharpen_filter_menu:
            setActiveTool(new SharpenEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.vignette_filter_menu:
            setActiveTool(new VignetteEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.ripple_filter_menu:
            setActiveTool(new WaveEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.scanlines_filter_menu:
            setActiveTool(new ScanlineEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.monochromatic_noise_menu:
            setActiveTool(new NoiseEffect(document, document.getActiveLayerId(), true));
            return true;

        case R.id.rgb_noise_menu:
            setActiveTool(new NoiseEffect(document, document.getActiveLayerId(), false));
            return true;

        case R.id.saturation_filter_menu:
            setActiveTool(new SaturationEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.brightness_filter_menu:
            setActiveTool(new BrightnessEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.contrast_effect_menu:
            setActiveTool(new ContrastEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.exposure_filter_menu:
            setActiveTool(new ChannelScaleEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.grayscale_filter_menu:
            document.execute(new GrayscaleEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.black_and_white_filter_menu:
            setActiveTool(new ThresholdEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.invert_colors_filter_menu:
            document.execute(new InvertEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.colorize_filter_menu:
            setActiveTool(new HueEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.sepia_filter_menu:
            document.execute(new SepiaEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.posterize_filter_menu:
            setActiveTool(new PosterizeEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.freeform_transform_layer_menu:
            startFreeformTransform();
            return true;

        case R.id.flip_current_layer_horizontally_menu:
            // Each flip and 180° rotation pair differs only in the layer id: the active layer id
            // for the current-layer items and -1 for the all-layers or whole-image items.
            document.execute(new FlipCommand(document, document.getActiveLayerId(), true));
            return true;

        case R.id.flip_all_layers_horizontally_menu:
            document.execute(new FlipCommand(document, -1, true));
            return true;

        case R.id.flip_current_layer_vertically_menu:
            document.execute(new FlipCommand(document, document.getActiveLayerId(), false));
            return true;

        case R.id.flip_all_layers_vertically_menu:
            document.execute(new FlipCommand(document, -1, false));
            return true;

        case R.id.rotate_layer_180_menu:
            document.execute(new Rotate180Transform(document, document.getActiveLayerId()));
            return true;

        case R.id.rotate_image_180_menu:
            document.execute(new Rotate180Transform(document, -1));
            return true;

        case R.id.settings_menu:
            startActivity(new Intent(this, SettingsActivity.class));
            return true;

        case R.id.help_menu:
            // The three help texts are joined in order and shown in one small-text dialog.
            String message = "";
            message += getResources().getString(R.string.quickstart_help_message);
            message += getResources().getString(R.string.layers_help_message);
            message += getResources().getString(R.string.extra_help_message);

            showSmallMessage(this, message);
            return true;

        case R.id.credits_menu:
            showCreditsDialog(context);
            return true;

        case R.id.dilate_filter_menu:
            // Dilate and erode are the same effect, with 1 and -1 as the final argument.
            runCommandWithProgress(new MorphologyEffect(document, document.getActiveLayerId(), 1),
                    "Applying...");
            return true;

        case R.id.erode_filter_menu:
            runCommandWithProgress(new MorphologyEffect(document, document.getActiveLayerId(), -1),
                    "Applying...");
            return true;

        case R.id.laplacian_filter_menu:
            document.execute(new EdgeDetectEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.gamma_filter_menu:
            setActiveTool(new GammaEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.sobel_filter_menu:
            document.execute(new SobelEffect(document, document.getActiveLayerId()));
            return true;

        case R.id.test_command_menu:
            CompressionBenchmark.runCompressionTests(document);
            return true;

        case R.id.crop_menu:
            // Crop only switches the canvas mode; no tool, dialog or command is started here.
            canvas.mode = EditMode.CROP_MODE;
            return true;

        case R.id.rotate_image_left_90_menu:
            document.execute(new RotateCanvasCommand(document, false));
            return true;

        case R.id.rotate_image_right_90_menu:
            document.execute(new RotateCanvasCommand(document, true));
            return true;

        case R.id.gaussian_blur_filter_menu:
            setActiveTool(new GaussianBlurEffect(document, document.getActiveLayerId()));
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(this.getClass().getName(), "onPause");

        if (document == null) 
            return;

        // Tool settings are saved only when the activity is finishing. Every other pause starts a
        // background autosave, which onResume shows a progress dialog for if it is still running.
        if (isFinishing()) {
            Log.d(this.getClass().getName(), "Saving interface state.");

            try {
                // MODE_PRIVATE overwrites any earlier file. The three objects are written in the
                // order restoreToolSettings reads them, with the colour autoboxed to an Integer.
                FileOutputStream fos = openFileOutput("app_state", MODE_PRIVATE);

                try {
                    ObjectOutputStream oos = new ObjectOutputStream(fos);

                    oos.writeObject(document.getPrimaryMask());
                    oos.writeObject(document.getSecondaryMask());
                    oos.writeObject(document.getOverlayColor());

                    Log.d(this.getClass().getName(), "Saving was successful.");
                }

                finally {
                    fos.close();
                }
            }

            catch (Throwable e) {
                Log.d(this.getClass().getName(), "Error saving.");
                e.printStackTrace();
            }
        }

        else {
            startAutosave();
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Without a document there is nothing to show
        if (document == null) {
            dialog.dismiss();
            return;
        }

        switch (id) {
        case 0: {
            BrushDialog paintDialog = (BrushDialog)dialog;
            // currentToolState picks the settings for the canvas mode and throws in any mode other
            // than paint, smudge or eraser.
            paintDialog.setBrush(document, currentToolState());
            paintDialog.setOnDismissListener(new BrushDialogDismissListener(this));
            break;
        }

        case 1: {
            ColorDialog colourDialog = (ColorDialog)dialog;
            colourDialog.setSelectedColor(document.getOverlayColor());
            colourDialog.setOnDismissListener(new ColorDismissListener(this, colourDialog));
            break;
        }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false while a tool is previewing stops the options menu from being shown, so
        // no other filter or save can start in the middle of an edit.
        if (hasActiveTool())
            return false;
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(this.getClass().getName(), "onResume");
        // A pause that started an autosave leaves it running; if it is still alive on return, a
        // blocking "Autosaving..." dialog is shown until it ends.
        showAutosaveProgress();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Nothing is carried over to the new instance on a configuration change.
        return null;
    }

    public static void showSimpleDialog(Context context, String message) {
        // A plain message dialog without an icon; "Done" only dismisses it.
        new AlertDialog.Builder(context).setIcon(null).setMessage(message).setPositiveButton(
                "Done", null).show();
    }
}
