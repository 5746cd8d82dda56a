/*
 * Stand-in for the device's GPIO/IO control library (lorvazo_gpio_jni): there is no such board
 * here, so every I/O value is kept in memory, and a write can be read back.
 */
#include <jni.h>
#include <string.h>

#define RAM_SIZE 256
#define READ_BBRAM 0x7171
#define WRITE_BBRAM 0x7373
#define READ_CBRAM 0x7575
#define WRITE_CBRAM 0x7777
#define READ_IMEI_MDTID 0x7979
#define WRITE_IMEI_MDTID 0x7B7B

static int bbram[RAM_SIZE];
static int cbram[RAM_SIZE];
static int outputs[0x10000];
static char imei[64];

/* A read of a RAM at an address, a write of data to it, or any other command: its state is kept
 * and returned by the next call of the same command with state -1. */
JNIEXPORT jint JNICALL Java_com_lorvazo_android_jni_JNI_ioControl(JNIEnv *env, jclass cls, jint cmd, jint state,
		jint reserve1, jint reserve2, jint reserve3) {
	int address = state & (RAM_SIZE - 1);
	switch (cmd) {
	case READ_BBRAM:
		return bbram[address];
	case WRITE_BBRAM:
		bbram[address] = reserve1;
		return 0;
	case READ_CBRAM:
		return cbram[address];
	case WRITE_CBRAM:
		cbram[address] = reserve1;
		return 0;
	default:
		if (cmd < 0 || cmd > 0xffff) {
			return -1;
		}
		if (state == -1) {
			return outputs[cmd];
		}
		outputs[cmd] = state;
		return 0;
	}
}

JNIEXPORT jstring JNICALL Java_com_lorvazo_android_jni_JNI_stringControl(JNIEnv *env, jclass cls, jint cmd, jstring param,
		jint state) {
	if (cmd == WRITE_IMEI_MDTID && param != NULL) {
		const char *s = (*env)->GetStringUTFChars(env, param, NULL);
		strncpy(imei, s, sizeof(imei) - 1);
		(*env)->ReleaseStringUTFChars(env, param, s);
	}
	return (*env)->NewStringUTF(env, imei);
}

/* A blank picture: the buffer is cleared and its length returned. */
JNIEXPORT jint JNICALL Java_com_lorvazo_android_jni_JNI_takepic(JNIEnv *env, jclass cls, jint index, jbyteArray buffer) {
	jsize n = (*env)->GetArrayLength(env, buffer);
	jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
	memset(b, 0, n);
	(*env)->ReleaseByteArrayElements(env, buffer, b, 0);
	return n;
}

JNIEXPORT jint JNICALL Java_com_lorvazo_android_jni_JNI_streamOn(JNIEnv *env, jclass cls, jstring device) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_lorvazo_android_jni_JNI_streamOff(JNIEnv *env, jclass cls) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_lorvazo_android_jni_JNI_closed(JNIEnv *env, jclass cls) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_lorvazo_android_jni_JNI_init(JNIEnv *env, jclass cls) {
	memset(bbram, 0, sizeof(bbram));
	memset(cbram, 0, sizeof(cbram));
	memset(outputs, 0, sizeof(outputs));
	imei[0] = 0;
	return 0;
}
