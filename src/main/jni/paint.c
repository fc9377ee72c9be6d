/*
 * JNI library "paint" for org.dorvoria.paint.Native: pixel work on direct buffers.
 * Pixels are 32-bit words in the bitmap's memory order (premultiplied R, G, B, A bytes);
 * a null or non-direct buffer does nothing.
 */
#include <jni.h>
#include <png.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Start of a direct buffer and its length in bytes (an IntBuffer's capacity counts ints). */
static unsigned char *pixels(JNIEnv *env, jobject buf, jlong *len)
{
	unsigned char *p = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;

	*len = p ? (*env)->GetDirectBufferCapacity(env, buf) : 0;
	if (p && (*env)->IsInstanceOf(env, buf, (*env)->FindClass(env, "java/nio/IntBuffer")))
		*len *= 4;
	return p;
}

/* Both buffers hold at least w * h pixels. */
static int fits(void *a, jlong na, void *b, jlong nb, jint w, jint h)
{
	return a && b && w > 0 && h > 0 && (jlong)w * h * 4 <= na && (jlong)w * h * 4 <= nb;
}

static int clampi(int v, int lo, int hi)
{
	return v < lo ? lo : v > hi ? hi : v;
}

static unsigned char clampf(float v)
{
	return !(v > 0) ? 0 : v >= 255 ? 255 : (unsigned char)(v + 0.5f);
}

static int delta(int amount)
{
	return amount > 0 ? rand() % (2 * amount + 1) - amount : 0;
}

JNIEXPORT jobject JNICALL Java_org_dorvoria_paint_Native_allocateBuffer(JNIEnv *env, jobject self, jint size)
{
	void *p = size < 0 ? NULL : calloc(size > 0 ? size : 1, 1);

	if (!p) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "allocateBuffer");
		return NULL;
	}
	return (*env)->NewDirectByteBuffer(env, p, size);
}

JNIEXPORT void JNICALL Java_org_dorvoria_paint_Native_freeBuffer(JNIEnv *env, jobject self, jobject buf)
{
	if (buf)
		free((*env)->GetDirectBufferAddress(env, buf));
}

JNIEXPORT jboolean JNICALL Java_org_dorvoria_paint_Native_xorBuffers(JNIEnv *env, jobject self, jobject a, jobject b)
{
	jlong na, nb, i, n;
	unsigned char *p = pixels(env, a, &na), *q = pixels(env, b, &nb);

	if (!p || !q)
		return JNI_FALSE;
	n = na < nb ? na : nb;
	for (i = 0; i < n; i++)
		p[i] ^= q[i];
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_org_dorvoria_paint_Native_process(JNIEnv *env, jobject self, jobject src, jobject dst,
		jint w, jint h, jfloatArray kernel, jint size, jfloat factor, jfloat bias)
{
	jlong ns, nd;
	unsigned char *s = pixels(env, src, &ns), *d = pixels(env, dst, &nd);
	int r = size / 2, n = 0, i, x, y, c;
	int *dx, *dy;
	float *k, *wt;

	if (!fits(s, ns, d, nd, w, h) || !kernel || size < 1 || (*env)->GetArrayLength(env, kernel) < size * size)
		return;
	k = (*env)->GetFloatArrayElements(env, kernel, NULL);
	dx = malloc(size * size * sizeof(int));
	dy = malloc(size * size * sizeof(int));
	wt = malloc(size * size * sizeof(float));
	/* Only the non-zero taps, so the one-row and one-column passes of a blur stay cheap. */
	for (i = 0; dx && dy && wt && i < size * size; i++)
		if (k[i] != 0) {
			dx[n] = i % size - r;
			dy[n] = i / size - r;
			wt[n++] = k[i];
		}
	(*env)->ReleaseFloatArrayElements(env, kernel, k, JNI_ABORT);
	for (y = 0; dx && dy && wt && y < h; y++)
		for (x = 0; x < w; x++) {
			float sum[3] = { 0, 0, 0 };
			unsigned char *o = d + ((size_t)y * w + x) * 4;

			for (i = 0; i < n; i++) {
				unsigned char *p = s + ((size_t)clampi(y + dy[i], 0, h - 1) * w + clampi(x + dx[i], 0, w - 1)) * 4;

				for (c = 0; c < 3; c++)
					sum[c] += wt[i] * p[c];
			}
			for (c = 0; c < 3; c++)
				o[c] = clampf(factor * sum[c] + bias);
			o[3] = s[((size_t)y * w + x) * 4 + 3];
		}
	free(dx);
	free(dy);
	free(wt);
}

JNIEXPORT void JNICALL Java_org_dorvoria_paint_Native_floodFill(JNIEnv *env, jobject self, jobject buf,
		jint w, jint h, jint x, jint y, jint colour)
{
	jlong n, top = 0, cap = 1024;
	uint32_t *p = (uint32_t *)pixels(env, buf, &n), old, fill = (uint32_t)colour;
	jint *stack, *more;

	if (!fits(p, n, p, n, w, h) || x < 0 || y < 0 || x >= w || y >= h)
		return;
	old = p[(size_t)y * w + x];
	if (old == fill || !(stack = malloc(cap * 2 * sizeof(jint))))
		return;
	stack[top++] = x;
	stack[top++] = y;
	/* Scanline fill: fill the run through each popped point, then seed the runs above and below. */
	while (top > 0) {
		jint sy = stack[--top], sx = stack[--top], l = sx, rr = sx, i, ny;
		uint32_t *row = p + (size_t)sy * w;

		if (row[sx] != old)
			continue;
		while (l > 0 && row[l - 1] == old)
			l--;
		while (rr < w - 1 && row[rr + 1] == old)
			rr++;
		for (i = l; i <= rr; i++)
			row[i] = fill;
		for (ny = sy - 1; ny <= sy + 1; ny += 2) {
			uint32_t *next = p + (size_t)ny * w;

			if (ny < 0 || ny >= h)
				continue;
			for (i = l; i <= rr; i++)
				if (next[i] == old && (i == l || next[i - 1] != old)) {
					if (top + 2 > cap * 2) {
						if (!(more = realloc(stack, cap * 4 * sizeof(jint)))) {
							free(stack);
							return;
						}
						stack = more;
						cap *= 2;
					}
					stack[top++] = i;
					stack[top++] = ny;
				}
		}
	}
	free(stack);
}

JNIEXPORT void JNICALL Java_org_dorvoria_paint_Native_thresholdImage(JNIEnv *env, jobject self, jobject buf, jint level, jint value)
{
	jlong n, i;
	unsigned char *p = pixels(env, buf, &n);
	int c;

	for (i = 0; p && i < n / 4; i++)
		for (c = 0; c < 3; c++)
			p[i * 4 + c] = p[i * 4 + c] >= level ? (unsigned char)value : 0;
}

JNIEXPORT void JNICALL Java_org_dorvoria_paint_Native_generateMonochromaticNoise(JNIEnv *env, jobject self, jobject buf,
		jboolean mono, jint amount, jint w, jint h)
{
	jlong n, i;
	unsigned char *p = pixels(env, buf, &n);
	int c, d = 0;

	if (!fits(p, n, p, n, w, h))
		return;
	for (i = 0; i < (jlong)w * h; i++)
		for (c = 0; c < 3; c++) {
			if (!mono || c == 0)
				d = delta(amount);
			p[i * 4 + c] = (unsigned char)clampi(p[i * 4 + c] + d, 0, 255);
		}
}

JNIEXPORT void JNICALL Java_org_dorvoria_paint_Native_scatterPixels(JNIEnv *env, jobject self, jobject src, jobject dst,
		jint w, jint h, jint amount)
{
	jlong ns, nd;
	uint32_t *s = (uint32_t *)pixels(env, src, &ns), *d = (uint32_t *)pixels(env, dst, &nd);
	int x, y;

	if (!fits(s, ns, d, nd, w, h))
		return;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			int sx = clampi(x + delta(amount), 0, w - 1), sy = clampi(y + delta(amount), 0, h - 1);

			d[(size_t)y * w + x] = s[(size_t)sy * w + sx];
		}
}

JNIEXPORT void JNICALL Java_org_dorvoria_paint_Native_morphology(JNIEnv *env, jobject self, jobject src, jobject dst,
		jint w, jint h, jint amount)
{
	jlong ns, nd;
	unsigned char *s = pixels(env, src, &ns), *d = pixels(env, dst, &nd);
	int x, y, i, j, c;

	if (!fits(s, ns, d, nd, w, h))
		return;
	if (amount == 0) {
		memmove(d, s, (size_t)w * h * 4);
		return;
	}
	/* Each byte, alpha too, takes the max (dilate) or min (erode) of its 3x3 neighbourhood. */
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++)
			for (c = 0; c < 4; c++) {
				int v = amount > 0 ? 0 : 255;

				for (j = clampi(y - 1, 0, h - 1); j <= clampi(y + 1, 0, h - 1); j++)
					for (i = clampi(x - 1, 0, w - 1); i <= clampi(x + 1, 0, w - 1); i++) {
						int t = s[((size_t)j * w + i) * 4 + c];

						v = amount > 0 ? (t > v ? t : v) : (t < v ? t : v);
					}
				d[((size_t)y * w + x) * 4 + c] = (unsigned char)v;
			}
}

JNIEXPORT jboolean JNICALL Java_org_dorvoria_paint_Native_saveAsPng(JNIEnv *env, jobject self, jobject buf,
		jint w, jint h, jstring path)
{
	jlong n;
	unsigned char *p = pixels(env, buf, &n), *row;
	const char *name;
	FILE *f;
	png_structp png;
	png_infop info = NULL;
	volatile jboolean ok = JNI_FALSE;
	int x, y, c;

	if (!fits(p, n, p, n, w, h) || !path || !(name = (*env)->GetStringUTFChars(env, path, NULL)))
		return JNI_FALSE;
	f = fopen(name, "wb");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (!f)
		return JNI_FALSE;
	png = png_create_write_struct(PNG_LIBPNG_VER_STRING, NULL, NULL, NULL);
	if (png)
		info = png_create_info_struct(png);
	row = malloc((size_t)w * 4);
	if (info && row && !setjmp(png_jmpbuf(png))) {
		png_init_io(png, f);
		png_set_IHDR(png, info, w, h, 8, PNG_COLOR_TYPE_RGB_ALPHA, PNG_INTERLACE_NONE,
				PNG_COMPRESSION_TYPE_DEFAULT, PNG_FILTER_TYPE_DEFAULT);
		png_write_info(png, info);
		for (y = 0; y < h; y++) {
			/* Un-premultiply: c * 255 / a, rounded; a transparent pixel is all zero. */
			for (x = 0; x < w; x++) {
				unsigned char *s = p + ((size_t)y * w + x) * 4, *o = row + x * 4;
				int a = s[3];

				for (c = 0; c < 3; c++)
					o[c] = a ? (unsigned char)clampi((s[c] * 255 + a / 2) / a, 0, 255) : 0;
				o[3] = (unsigned char)a;
			}
			png_write_row(png, row);
		}
		png_write_end(png, NULL);
		ok = JNI_TRUE;
	}
	png_destroy_write_struct(&png, &info);
	free(row);
	if (fclose(f) != 0)
		ok = JNI_FALSE;
	return ok;
}
