/*
 * Native part of EraserActivity: erase by colour (nativeFloodFill) and the marker watershed
 * extraction (nativeWaterShed). Pixels are Android colour ints, 0xAARRGGBB.
 */
#include <jni.h>
#include <stdlib.h>

#define KEEP_MARK ((jint) 0xFF0000FF)   /* Color.BLUE */
#define REMOVE_MARK ((jint) 0xFFFF0000) /* Color.RED */
#define STEPS 256

/* The largest difference of the R, G and B channels of two colours, 0 to 255. */
static int colour_step(jint a, jint b) {
	int step = 0;
	for (int shift = 0; shift < 24; shift += 8) {
		int d = abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF));
		if (d > step) {
			step = d;
		}
	}
	return step;
}

/* The 4-neighbours of p, -1 where p is on the edge. */
static void neighbours(int p, int width, int count, int out[4]) {
	out[0] = p % width > 0 ? p - 1 : -1;
	out[1] = p % width < width - 1 ? p + 1 : -1;
	out[2] = p - width;
	out[3] = p + width < count ? p + width : -1;
}

/*
 * Clears to 0 the 4-connected pixels around (startX, startY) that are not transparent and whose R, G
 * and B each differ from the start pixel's by at most the activity's autoThreshold.
 */
JNIEXPORT void JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeFloodFill(JNIEnv *env, jobject thiz,
		jintArray pixelArray, jint width, jint height, jint startX, jint startY) {
	jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "autoThreshold", "D");
	double threshold = (*env)->GetDoubleField(env, thiz, field);
	jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
	int count = width * height;
	int start = startY * width + startX;
	jint colour = pixels[start];
	/* Each pixel is cleared as it is pushed, so none is pushed twice. */
	int *stack = malloc(sizeof(int) * count);
	int size = 0;
	pixels[start] = 0;
	stack[size++] = start;
	while (size > 0) {
		int next[4];
		neighbours(stack[--size], width, count, next);
		for (int i = 0; i < 4; i++) {
			int q = next[i];
			if (q >= 0 && ((pixels[q] >> 24) & 0xFF) != 0 && colour_step(pixels[q], colour) <= threshold) {
				pixels[q] = 0;
				stack[size++] = q;
			}
		}
	}
	free(stack);
	(*env)->ReleaseIntArrayElements(env, pixelArray, pixels, 0);
}

/* Pixels waiting to be labelled, by colour step, first in first out within a step. */
typedef struct {
	int *entries; /* pixel index * 2, plus 1 for the remove side */
	int *links;
	int size, capacity, lowest;
	int heads[STEPS], tails[STEPS];
} Queue;

static void push(Queue *queue, int entry, int step) {
	if (queue->size == queue->capacity) {
		queue->capacity *= 2;
		queue->entries = realloc(queue->entries, sizeof(int) * queue->capacity);
		queue->links = realloc(queue->links, sizeof(int) * queue->capacity);
	}
	int i = queue->size++;
	queue->entries[i] = entry;
	queue->links[i] = -1;
	if (queue->heads[step] < 0) {
		queue->heads[step] = i;
	} else {
		queue->links[queue->tails[step]] = i;
	}
	queue->tails[step] = i;
	if (step < queue->lowest) {
		queue->lowest = step;
	}
}

/* The entry of the smallest step, or -1 when the queue is empty. */
static int pop(Queue *queue) {
	while (queue->lowest < STEPS && queue->heads[queue->lowest] < 0) {
		queue->lowest++;
	}
	if (queue->lowest == STEPS) {
		return -1;
	}
	int i = queue->heads[queue->lowest];
	queue->heads[queue->lowest] = queue->links[i];
	return queue->entries[i];
}

/* Queues the unlabelled neighbours of p for p's side, each by its colour step from p. */
static void push_neighbours(Queue *queue, const jint *image, const unsigned char *sides, int p, int width, int count) {
	int next[4];
	neighbours(p, width, count, next);
	for (int i = 0; i < 4; i++) {
		int q = next[i];
		if (q >= 0 && sides[q] == 0) {
			push(queue, q * 2 + sides[p] - 1, colour_step(image[p], image[q]));
		}
	}
}

/*
 * first: the picture; second: the mask, KEEP_MARK and REMOVE_MARK pixels, anything else unmarked.
 * Both sides grow from their marks over the picture, the smallest colour step first, and the pixels
 * that end on the remove side are cleared in first. Without both marks first stays as it is and
 * the result is false.
 */
JNIEXPORT jboolean JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeWaterShed(JNIEnv *env, jobject thiz,
		jintArray firstArray, jintArray secondArray, jint width, jint height) {
	int count = width * height;
	jint *image = (*env)->GetIntArrayElements(env, firstArray, NULL);
	jint *marks = (*env)->GetIntArrayElements(env, secondArray, NULL);
	unsigned char *sides = malloc(count); /* 0 unlabelled, 1 keep, 2 remove */
	int kept = 0, removed = 0;
	for (int i = 0; i < count; i++) {
		sides[i] = marks[i] == KEEP_MARK ? 1 : marks[i] == REMOVE_MARK ? 2 : 0;
		kept += sides[i] == 1;
		removed += sides[i] == 2;
	}
	jboolean done = kept > 0 && removed > 0;
	if (done) {
		Queue queue = { malloc(sizeof(int) * count), malloc(sizeof(int) * count), 0, count, STEPS };
		for (int i = 0; i < STEPS; i++) {
			queue.heads[i] = -1;
		}
		for (int i = 0; i < count; i++) {
			if (sides[i] != 0) {
				push_neighbours(&queue, image, sides, i, width, count);
			}
		}
		for (int entry = pop(&queue); entry >= 0; entry = pop(&queue)) {
			int p = entry / 2;
			if (sides[p] == 0) {
				sides[p] = entry % 2 + 1;
				push_neighbours(&queue, image, sides, p, width, count);
			}
		}
		for (int i = 0; i < count; i++) {
			if (sides[i] == 2) {
				image[i] = 0;
			}
		}
		free(queue.entries);
		free(queue.links);
	}
	free(sides);
	(*env)->ReleaseIntArrayElements(env, secondArray, marks, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, firstArray, image, done ? 0 : JNI_ABORT);
	return done;
}
