/*
 * Stand-in for the native fxpaper physics engine and renderer, which no registry serves. It draws
 * nothing and simulates no paper: it keeps what the view gives it, asks the view for the pages
 * around the current one, turns a page when a touch is released on the other half of the page
 * region, and tells the view when a turn starts and ends. One engine serves the latest view.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>

#define PAGE_COUNT 3
#define ACTION_DOWN 0
#define ACTION_UP 1

typedef struct {
	int left, top, right, bottom;
} region_t;

typedef struct {
	jobject front_bitmap;
	jobject back_bitmap;
	region_t front_region;
	region_t back_region;
	int material;
	int lpn;
} page_t;

static pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;

static jobject view;
static long long view_id;
static int width, height;
static float speed = 0.5f;
static region_t page_region;
static int one_page;
static int hidden;
static int log_message;
static int page_loop;
static int max_turn_count;
static page_t pages[PAGE_COUNT];

static int current_page;
static int down_x = -1;
static int turning;
static int turn_forward;
static int turn_target;
static float turn_progress;

static int page_step(void)
{
	return one_page ? 1 : 2;
}

static jmethodID view_method(JNIEnv *env, const char *name, const char *sig)
{
	jclass cls = (*env)->GetObjectClass(env, view);
	jmethodID id = (*env)->GetMethodID(env, cls, name, sig);
	(*env)->DeleteLocalRef(env, cls);
	return id;
}

static void read_rect(JNIEnv *env, jobject rect, region_t *out)
{
	if (rect == NULL)
		return;
	jclass cls = (*env)->GetObjectClass(env, rect);
	out->left = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "left", "I"));
	out->top = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "top", "I"));
	out->right = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "right", "I"));
	out->bottom = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "bottom", "I"));
	(*env)->DeleteLocalRef(env, cls);
}

static void keep_ref(JNIEnv *env, jobject *slot, jobject value)
{
	if (*slot != NULL)
		(*env)->DeleteGlobalRef(env, *slot);
	*slot = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
}

/* Physical pages 0, 1 and 2 show the pages one step before, at and after the current one. */
static void request_pages(JNIEnv *env)
{
	if (view == NULL)
		return;
	jmethodID material = view_method(env, "requestPageMaterial", "(II)V");
	jmethodID bitmap = view_method(env, "requestPageBitmap", "(II)V");
	for (int ppn = 0; ppn < PAGE_COUNT; ppn++) {
		pages[ppn].lpn = current_page + (ppn - 1) * page_step();
		(*env)->CallVoidMethod(env, view, material, ppn, pages[ppn].lpn);
		(*env)->CallVoidMethod(env, view, bitmap, ppn, pages[ppn].lpn);
	}
}

static void notify_status(JNIEnv *env, int status)
{
	jmethodID id = view_method(env, "notifyStatusChanged", "(IIZ)V");
	(*env)->CallVoidMethod(env, view, id, status, current_page, turn_forward ? JNI_FALSE : JNI_TRUE);
}

/* A turn goes to the page one step away; past either end it goes round with page loop, or not at all. */
static void start_turn(JNIEnv *env, int forward)
{
	jint total = (*env)->CallIntMethod(env, view, view_method(env, "getTotalNumPages", "()I"));
	int target = current_page + (forward ? page_step() : -page_step());
	if (total <= 0)
		return;
	if (target < 0 || target >= total) {
		if (!page_loop)
			return;
		target = ((target % total) + total) % total;
	}
	turning = 1;
	turn_forward = forward;
	turn_target = target;
	turn_progress = 0;
	notify_status(env, 1);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_onCreated(JNIEnv *env, jclass cls, jlong usrData)
{
	pthread_mutex_lock(&lock);
	current_page = 0;
	turning = 0;
	down_x = -1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_onDestroyed(JNIEnv *env, jclass cls, jlong usrData)
{
	pthread_mutex_lock(&lock);
	if (view != NULL && view_id == usrData) {
		keep_ref(env, &view, NULL);
		turning = 0;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_onInit(JNIEnv *env, jclass cls, jint w, jint h, jobject src, jlong usrData)
{
	pthread_mutex_lock(&lock);
	keep_ref(env, &view, src);
	view_id = usrData;
	width = w;
	height = h;
	request_pages(env);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_onStep(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	if (turning && view != NULL) {
		turn_progress += speed;
		if (turn_progress >= 1.0f) {
			turning = 0;
			current_page = turn_target;
			notify_status(env, -1);
			request_pages(env);
			jmethodID ended = view_method(env, "notifySimulationEnded", "(II)V");
			if (one_page)
				(*env)->CallVoidMethod(env, view, ended, current_page, 0);
			else
				(*env)->CallVoidMethod(env, view, ended, current_page - 1, current_page);
		}
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_onDrawFirst(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_onDraw(JNIEnv *env, jclass cls)
{
}

/* The callers pass (pointer id, x, y, masked action). Only pointer 0 turns pages. */
JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_onTouch(JNIEnv *env, jclass cls, jint pid, jint x, jint y, jint action)
{
	if (pid != 0)
		return;
	pthread_mutex_lock(&lock);
	int middle = (page_region.left + page_region.right) / 2;
	if (action == ACTION_DOWN) {
		down_x = x;
	} else if (action == ACTION_UP && down_x >= 0) {
		if (!turning && view != NULL && (down_x >= middle) != (x >= middle))
			start_turn(env, down_x >= middle);
		down_x = -1;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_setSpeed(JNIEnv *env, jclass cls, jfloat value, jlong usrData)
{
	pthread_mutex_lock(&lock);
	speed = value;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_setPageRegion(JNIEnv *env, jclass cls, jobject rect, jlong usrData)
{
	pthread_mutex_lock(&lock);
	read_rect(env, rect, &page_region);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_setPageType(JNIEnv *env, jclass cls, jboolean bBook)
{
	pthread_mutex_lock(&lock);
	one_page = bBook;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_setHidden(JNIEnv *env, jclass cls, jboolean bHidden, jlong usrData)
{
	pthread_mutex_lock(&lock);
	hidden = bHidden;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_setPageBitmap(JNIEnv *env, jclass cls, jint page, jobject odd, jobject even)
{
	if (page < 0 || page >= PAGE_COUNT)
		return;
	pthread_mutex_lock(&lock);
	keep_ref(env, &pages[page].front_bitmap, odd);
	keep_ref(env, &pages[page].back_bitmap, even);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_setFrontPageBitmapRegion(JNIEnv *env, jclass cls, jint page, jobject rect)
{
	if (page < 0 || page >= PAGE_COUNT)
		return;
	pthread_mutex_lock(&lock);
	read_rect(env, rect, &pages[page].front_region);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_setBackPageBitmapRegion(JNIEnv *env, jclass cls, jint page, jobject rect)
{
	if (page < 0 || page >= PAGE_COUNT)
		return;
	pthread_mutex_lock(&lock);
	read_rect(env, rect, &pages[page].back_region);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_setPageMaterial(JNIEnv *env, jclass cls, jint page, jint materialType)
{
	if (page < 0 || page >= PAGE_COUNT)
		return;
	pthread_mutex_lock(&lock);
	pages[page].material = materialType;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_resetToPage(JNIEnv *env, jclass cls, jint page, jlong usrData)
{
	pthread_mutex_lock(&lock);
	current_page = page;
	turning = 0;
	request_pages(env);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_torlelix_engine_physics_FXPaper_getPpn(JNIEnv *env, jclass cls, jint page)
{
	int ppn = -1;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < PAGE_COUNT && ppn < 0; i++) {
		if (pages[i].lpn == page)
			ppn = i;
	}
	pthread_mutex_unlock(&lock);
	return ppn;
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_setLogMessage(JNIEnv *env, jclass cls, jboolean bOnOff, jlong usrData)
{
	pthread_mutex_lock(&lock);
	log_message = bOnOff;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_setPageLoop(JNIEnv *env, jclass cls, jboolean bLoop, jlong usrData)
{
	pthread_mutex_lock(&lock);
	page_loop = bLoop;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_torlelix_engine_physics_FXPaper_setMaxTurnPageCount(JNIEnv *env, jclass cls, jint count, jlong usrData)
{
	pthread_mutex_lock(&lock);
	max_turn_count = count;
	pthread_mutex_unlock(&lock);
}
