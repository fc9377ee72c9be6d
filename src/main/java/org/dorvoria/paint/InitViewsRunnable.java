package org.dorvoria.paint;

final class InitViewsRunnable implements Runnable {
    private EditorStartRunnable loader;
    InitViewsRunnable(final EditorStartRunnable loader) {
        this.loader = loader;
    }
    
    /**
     * Sets up the views of the editor held by the loader.
     */
    @Override
    public final void run() {
        loader.editor.initViews();
    }
}
