/*
 * Detects single-pointer swipes for up to four simultaneous pointers and reports them to an
 * OnScreenControls listener. A static facade forwards touchDown, recordTouch and touchUp to one
 * instance, which stores timestamped samples in a slot per pointer. update, and each touchUp,
 * compares a slot's first sample with its latest one. init must run first, because every static
 * entry point does nothing while the instance is null. After a swipe fires, its slot stays
 * reserved for 500 ms before being freed.
 */
package com.taltavik.touch;

class SwipeDetector {
    static OnScreenControls listener;
    private static SwipeDetector instance;

    //return swipe <threshold> pixles within <timeout> ms to be swipe
    int swipeThreshold = 106;//pixels
    /**
     * Measured from a slot's first sample; once a slot is older than this without a swipe, it is
     * reset.
     */
    final int timeoutMs = 1000;

    final int maxSamples = 1100;
    /**
     * Maps each slot to a pointer id; -1 marks a free slot.
     */
    int[] pointerIds = {-1,-1,-1,-1};
    public int[][][] samplePositions = new int[pointerIds.length][maxSamples][2];
    public long[][] sampleTimes = new long[pointerIds.length][maxSamples];
    int[] sampleStart = new int[pointerIds.length];
    /**
     * Index of the latest sample in each slot; -1 means the slot has no samples.
     */
    int[] sampleEnd = new int[pointerIds.length];
    long[] lastSampleTime = new long[pointerIds.length];
    boolean[] swipeFired = new boolean[pointerIds.length];
    long[] swipeTime = new long[pointerIds.length];
    /**
     * The action argument is not used; every event is recorded as a sample.
     */
    public static void recordTouch(int id, int x, int y, int action)
    {
        if(instance != null)
            instance.addSample(id, x, y);
    }
    public static void init(OnScreenControls l)
    {
        instance = new SwipeDetector();
        listener = l;
    }
    public static void update()
    {
        if(instance != null)
            instance.detectSwipes();
    }
    public static void touchDown(int id, int x, int y){
        if(instance != null)
        {
            // endPointer does not reset swipeFired, so this clears any flag left by the pointer
            // that last held the slot. Without it, the fresh touch would enter fired mode and be
            // freed on the next update.
            instance.releasePointer(id);
            instance.addSample(id,x,y);
        }
    }

    public static void touchUp(int id, int x, int y)
    {
        if(instance != null) {
            instance.addSample(id,x,y);
            // Detection runs before the slot is cleared, so a swipe completed by the release
            // sample still fires.
            instance.endPointer(id);
        }
    }


    public SwipeDetector() {
        for (int i = 0; i < sampleEnd.length; i++) sampleEnd[i] = -1;
    }
    public void detectSwipes()
    {
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < pointerIds.length; i++) {
            if (pointerIds[i] == -1 || sampleEnd[i] == -1) continue;

            if (swipeFired[i]) {
                //in swipe fired mode, free the slot once the delay has passed
                if (currentTime- swipeTime[i] > 500) {
                    sampleStart[i] = 0;
                    sampleEnd[i] = -1;
                    lastSampleTime[i] = 0;
                    pointerIds[i] = -1;
                    swipeFired[i] = false;
                }
                continue;
            }

            //automatically timeout and reset  sample if its too old and no swipe was detected during its lifecycle
            if(sampleTimes[i][sampleStart[i]] != 0 && currentTime - sampleTimes[i][sampleStart[i]] > timeoutMs)
            {
                sampleStart[i] = 0;
                sampleEnd[i] = -1;
                lastSampleTime[i] = 0;
                pointerIds[i] = -1;
                swipeFired[i] = false;
                continue;
            }

            // Differences are start minus latest. Moving from x 500 to x 380 gives diffx 120; that
            // exceeds diffy and 106, so 118 is reported.
            int diffx = samplePositions[i][sampleStart[i]][0] - samplePositions[i][sampleEnd[i]][0];
            int diffy = samplePositions[i][sampleStart[i]][1] - samplePositions[i][sampleEnd[i]][1];

            //detect x swipe
            if (Math.abs(diffx) > Math.abs(diffy)) {
                if (Math.abs(diffx) > swipeThreshold) {
                    if (diffx > 0) {
                        //left
                        listener.onSwipe(118, pointerIds[i]);
                        swipeFired[i] = true;
                        swipeTime[i] = currentTime;
                        sampleStart[i] = 0;
                        sampleEnd[i] = -1;
                        lastSampleTime[i] = 0;
                    } else {
                        //right
                        listener.onSwipe(119, pointerIds[i]);
                        swipeFired[i] = true;
                        swipeTime[i] = currentTime;
                        sampleStart[i] = 0;
                        sampleEnd[i] = -1;
                        lastSampleTime[i] = 0;
                    }
                }
            } else {
                if (Math.abs(diffy) > swipeThreshold) {
                    if (diffy > 0) {
                        // A positive diffy means the latest y is smaller than the first.
                        listener.onSwipe(120, pointerIds[i]);
                        swipeFired[i] = true;
                        swipeTime[i] = currentTime;
                        sampleStart[i] = 0;
                        sampleEnd[i] = -1;
                        lastSampleTime[i] = 0;
                    } else {
                        listener.onSwipe(121, pointerIds[i]);
                        swipeFired[i] = true;
                        swipeTime[i] = currentTime;
                        sampleStart[i] = 0;
                        sampleEnd[i] = -1;
                        lastSampleTime[i] = 0;
                    }
                }
            }
        }
    }
    public void releasePointer(int id){
        int i = slotFor(id);
        swipeFired[i] = false;
    }
    public void addSample(int id, int x, int y) {
        int i = slotFor(id);
        // A sample arriving less than one millisecond after the previous one is dropped. After a
        // reset lastSampleTime is 0, so the next sample always passes.
        if (System.currentTimeMillis() - lastSampleTime[i] < 1) {
            return;
        }
        sampleEnd[i]++;
        samplePositions[i][sampleEnd[i]][0] = x;
        samplePositions[i][sampleEnd[i]][1] = y;
        sampleTimes[i][sampleEnd[i]] = lastSampleTime[i] = System.currentTimeMillis();
    }
    public void endPointer(int id) {
        detectSwipes();
        int i = slotFor(id);
        sampleStart[i] = 0;
        sampleEnd[i] = -1;
        lastSampleTime[i] = 0;
        pointerIds[i] = -1;
    }

    /**
     * Returns the slot the pointer already holds, otherwise claims the first free slot. With all
     * four slots in use, it returns slot 0 without reassigning it.
     */
    private int slotFor(int pointer){
        int len = pointerIds.length;
        for (int i = 0; i < len; i++) {
            if (pointer == pointerIds[i]) {
                return i;
            }
        }
        for (int i = 0; i < len; i++) {
            if (pointerIds[i] == -1) {
                pointerIds[i] = pointer;
                return i;
            }
        }
        return 0;
    }
}
