/*
 * Stand-in for the device's serial port library (loaded by the name in SerialPortConnection's
 * "lib" para, here "serial_port"): opens the given tty path raw at the given baud rate and
 * closes it again.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>

static speed_t speed(jint baudrate) {
	switch (baudrate) {
	case 9600: return B9600;
	case 19200: return B19200;
	case 38400: return B38400;
	case 57600: return B57600;
	case 115200: return B115200;
	default: return B0;
	}
}

JNIEXPORT jobject JNICALL Java_com_lorvazo_android_serialport_SerialPort_open(JNIEnv *env, jclass cls, jstring path,
		jint baudrate) {
	speed_t s = speed(baudrate);
	if (s == B0) {
		return NULL;
	}
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int fd = open(p, O_RDWR | O_NOCTTY);
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (fd < 0) {
		return NULL;
	}
	struct termios cfg;
	if (tcgetattr(fd, &cfg) == 0) {
		cfmakeraw(&cfg);
		cfsetispeed(&cfg, s);
		cfsetospeed(&cfg, s);
		tcsetattr(fd, TCSANOW, &cfg);
	}
	jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
	jobject fdObject = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
	(*env)->SetIntField(env, fdObject, (*env)->GetFieldID(env, fdClass, "fd", "I"), fd);
	return fdObject;
}

JNIEXPORT void JNICALL Java_com_lorvazo_android_serialport_SerialPort_close(JNIEnv *env, jobject thiz) {
	jclass portClass = (*env)->GetObjectClass(env, thiz);
	jobject fdObject = (*env)->GetObjectField(env, thiz, (*env)->GetFieldID(env, portClass, "mFd", "Ljava/io/FileDescriptor;"));
	jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
	close((*env)->GetIntField(env, fdObject, (*env)->GetFieldID(env, fdClass, "fd", "I")));
}
