/*
 * Stand-in for the device's USB camera library (lorvazo_camera_jni): there is no camera here, so
 * a picture is a blank (black) frame of the asked size.
 */
#include <jni.h>
#include <string.h>

/* YUYV: two bytes a pixel, black is Y 16 and U, V 128. Returns the frame's size, or -1 when the
 * buffer is too small. */
JNIEXPORT jint JNICALL Java_com_lorvazo_android_jni_CameraJNI_takeUsbYuyvPicture(JNIEnv *env, jclass cls, jint width,
		jint height, jbyteArray buffer) {
	jsize size = width * height * 2;
	if (width <= 0 || height <= 0 || (*env)->GetArrayLength(env, buffer) < size) {
		return -1;
	}
	jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
	for (jsize i = 0; i < size; i += 2) {
		b[i] = 16;
		b[i + 1] = (jbyte) 128;
	}
	(*env)->ReleaseByteArrayElements(env, buffer, b, 0);
	return size;
}

/* No JPEG encoder here: the blank frame comes as YUYV bytes, at most length of them. Returns the
 * number written, or -1 when the size is not positive. */
JNIEXPORT jint JNICALL Java_com_lorvazo_android_jni_CameraJNI_takeUsbJpegPicture(JNIEnv *env, jclass cls, jint width,
		jint height, jint length, jbyteArray buffer) {
	jsize size = width * height * 2;
	jsize n = (*env)->GetArrayLength(env, buffer);
	if (width <= 0 || height <= 0) {
		return -1;
	}
	if (size > length) {
		size = length;
	}
	if (size > n) {
		size = n;
	}
	jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
	for (jsize i = 0; i < size; i++) {
		b[i] = (i % 2 == 0) ? 16 : (jbyte) 128;
	}
	(*env)->ReleaseByteArrayElements(env, buffer, b, 0);
	return size;
}
