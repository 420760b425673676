/*
 * Stand-in for libgamepad, the native game's side of GamepadJNIBridge: the native game is not
 * here. It keeps what each call hands it, per gamepad number 1 to 4, and prints every call with
 * its values on stderr, so a run shows what reached the native side.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define PADS 4
#define BUTTONS 260
#define AXES 48
#define NAME_LENGTH 64

static int state[PADS + 1];
static int buttons[PADS + 1][BUTTONS];
static int buttonUp[PADS + 1][BUTTONS];
static float axes[PADS + 1][AXES];
static int deviceType[PADS + 1];
static int hidNumber[PADS + 1];
static char names[PADS][NAME_LENGTH];
static int count;

static int isPad(int num) {
    return num >= 1 && num <= PADS;
}

JNIEXPORT void JNICALL Java_com_prirevo_gamepad_sdk_input_impl_GamepadJNIBridge_updateState(
        JNIEnv *env, jobject bridge, jint num, jint code, jint action) {
    fprintf(stderr, "libgamepad: updateState num=%d code=%d action=%d\n", num, code, action);
    if (isPad(num) && code == 0) state[num] = action;
}

JNIEXPORT void JNICALL Java_com_prirevo_gamepad_sdk_input_impl_GamepadJNIBridge_updateButton(
        JNIEnv *env, jobject bridge, jint num, jint code, jint action) {
    fprintf(stderr, "libgamepad: updateButton num=%d code=%d action=%d\n", num, code, action);
    if (!isPad(num) || code < 0 || code >= BUTTONS) return;
    buttons[num][code] = action;
    if (action == 1) buttonUp[num][code] = 1;
}

JNIEXPORT void JNICALL Java_com_prirevo_gamepad_sdk_input_impl_GamepadJNIBridge_updateAxis(
        JNIEnv *env, jobject bridge, jint num, jintArray axisCodes, jfloatArray axisValues) {
    jsize length = (*env)->GetArrayLength(env, axisCodes);
    jint *codes = (*env)->GetIntArrayElements(env, axisCodes, NULL);
    jfloat *values = (*env)->GetFloatArrayElements(env, axisValues, NULL);
    fprintf(stderr, "libgamepad: updateAxis num=%d", num);
    for (jsize i = 0; i < length; i++) {
        fprintf(stderr, " %d=%g", codes[i], values[i]);
        if (isPad(num) && codes[i] >= 0 && codes[i] < AXES) axes[num][codes[i]] = values[i];
    }
    fprintf(stderr, "\n");
    (*env)->ReleaseFloatArrayElements(env, axisValues, values, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, axisCodes, codes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_prirevo_gamepad_sdk_input_impl_GamepadJNIBridge_resetButtonUpCached(
        JNIEnv *env, jobject bridge) {
    fprintf(stderr, "libgamepad: resetButtonUpCached\n");
    memset(buttonUp, 0, sizeof(buttonUp));
}

JNIEXPORT void JNICALL Java_com_prirevo_gamepad_sdk_input_impl_GamepadJNIBridge_updateGamepadNames(
        JNIEnv *env, jobject bridge, jobjectArray gamepadNames) {
    jsize length = (*env)->GetArrayLength(env, gamepadNames);
    memset(names, 0, sizeof(names));
    fprintf(stderr, "libgamepad: updateGamepadNames");
    for (jsize i = 0; i < length && i < PADS; i++) {
        jstring name = (jstring) (*env)->GetObjectArrayElement(env, gamepadNames, i);
        if (name != NULL) {
            const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
            strncpy(names[i], chars, NAME_LENGTH - 1);
            (*env)->ReleaseStringUTFChars(env, name, chars);
            (*env)->DeleteLocalRef(env, name);
        }
        fprintf(stderr, " [%d]=\"%s\"", i + 1, names[i]);
    }
    fprintf(stderr, "\n");
}

JNIEXPORT void JNICALL Java_com_prirevo_gamepad_sdk_input_impl_GamepadJNIBridge_updateGamepadDeviceInfo(
        JNIEnv *env, jobject bridge, jint num, jint type, jint hidNum) {
    fprintf(stderr, "libgamepad: updateGamepadDeviceInfo num=%d type=%d hid=%d\n", num, type, hidNum);
    if (!isPad(num)) return;
    deviceType[num] = type;
    hidNumber[num] = hidNum;
}

JNIEXPORT void JNICALL Java_com_prirevo_gamepad_sdk_input_impl_GamepadJNIBridge_updateGamepadsCount(
        JNIEnv *env, jobject bridge, jint gamepads) {
    fprintf(stderr, "libgamepad: updateGamepadsCount count=%d\n", gamepads);
    count = gamepads;
}

JNIEXPORT void JNICALL Java_com_prirevo_gamepad_sdk_input_impl_GamepadJNIBridge_exit(
        JNIEnv *env, jobject bridge) {
    fprintf(stderr, "libgamepad: exit\n");
    memset(state, 0, sizeof(state));
    memset(buttons, 0, sizeof(buttons));
    memset(buttonUp, 0, sizeof(buttonUp));
    memset(axes, 0, sizeof(axes));
    memset(deviceType, 0, sizeof(deviceType));
    memset(hidNumber, 0, sizeof(hidNumber));
    memset(names, 0, sizeof(names));
    count = 0;
}
