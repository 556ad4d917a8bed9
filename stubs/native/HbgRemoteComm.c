/*
 * Stand-in for the vendor's native IR remote library libHbgRemoteComm.so, which
 * com.ds.remote.Device loads with System.loadLibrary("HbgRemoteComm").
 *
 * A thin JNI trampoline: each native method of Device that the app calls is passed on to a
 * static method of the Java class com.ds.remote.HbgRemoteSim (stubs/java), which keeps the
 * remote's state. The class is looked up from inside a native method of Device, so FindClass
 * uses Device's class loader (under Robolectric, the sandbox's loader).
 * Device.HBioctlSetAdrVar and Device.HBioctlGetAdrVar are not called by the app and are left out
 * (JNI binds native methods on their first call).
 */
#include <jni.h>

static jclass sim;
static jmethodID ioctl_id;
static jmethodID disp_id;

static int bind(JNIEnv *env)
{
	jclass c;

	if (__atomic_load_n(&sim, __ATOMIC_ACQUIRE) != NULL)
		return 1;
	c = (*env)->FindClass(env, "com/ds/remote/HbgRemoteSim");
	if (c == NULL)
		return 0;
	ioctl_id = (*env)->GetStaticMethodID(env, c, "ioctl", "(ILjava/lang/Object;)I");
	if (ioctl_id == NULL)
		return 0;
	disp_id = (*env)->GetStaticMethodID(env, c, "dispData", "()[B");
	if (disp_id == NULL)
		return 0;
	/* Published last, so a thread that sees sim also sees the method ids. */
	__atomic_store_n(&sim, (jclass) (*env)->NewGlobalRef(env, c), __ATOMIC_RELEASE);
	(*env)->DeleteLocalRef(env, c);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_ds_remote_Device_HBioctl(JNIEnv *env, jclass cls, jint op, jobject arg)
{
	(void) cls;
	if (!bind(env))
		return -1;
	return (*env)->CallStaticIntMethod(env, sim, ioctl_id, op, arg);
}

JNIEXPORT jbyteArray JNICALL Java_com_ds_remote_Device_HBioctlGetArDispData(JNIEnv *env, jclass cls)
{
	(void) cls;
	if (!bind(env))
		return NULL;
	return (jbyteArray) (*env)->CallStaticObjectMethod(env, sim, disp_id);
}
