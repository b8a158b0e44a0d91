package unnamed;

/** Game events (a code and two arguments) posted during a frame and carried out by the canvas: scene scripts, notices, map objects in view. */
public final class EventQueue {

    private static EventQueue queue;
    private final GameCanvas game;
    private final int[][] events = new int[64][3];
    // Events queued this frame, and the next one to carry out.
    public int count;
    public int head;

    public EventQueue(GameCanvas game) {
        this.game = game;
        queue = this;
    }

    /**
     * Queues an event for the canvas; it is dropped when the queue is full.
     */
    public static final void post(int code, int a, int b) {
        if (queue.count < queue.events.length) {
            int[] event = queue.events[queue.count++];
            event[0] = code;
            event[1] = a;
            event[2] = b;
        }
    }

    /**
     * Carries out the events queued since the last call. 17 starts the scene script in
     * currentAnim (mode 4 runs it), 18 opens the level-up notice (mode 23), 19 the timed notice
     * (mode 25); these only interrupt play (mode 0). 23 (decor layer a in view) and 25 (door a in
     * view) step the object's animation, so only map objects on screen animate; 24 steps a layer
     * of kind 11, which animates in view or not.
     */
    public final void process() {
        while (head < count) {
            int[] event = events[head++];
            switch (event[0]) {
                case 17:
                    if (game.screenMode == 0) {
                        game.setMode((byte) 4);
                    }
                    break;
                case 18:
                    if (game.screenMode == 0) {
                        game.setMode((byte) 23);
                    }
                    break;
                case 19:
                    UpgradeScreen.timedNoticePending = false;
                    UpgradeScreen.timedNoticeFrames = 0;
                    if (game.screenMode == 0) {
                        game.setMode((byte) 25);
                    }
                    break;
                case 23:
                    if (game.decorLayers[event[1]].kind != 11) {
                        game.decorLayers[event[1]].nextFrame();
                    }
                    break;
                case 24:
                    game.decorLayers[event[1]].nextFrame();
                    break;
                case 25:
                    game.doors[event[1]].nextFrame();
                    break;
            }
        }
    }

    /**
     * Carries out what is left and empties the queue for the next frame.
     */
    public final void flush() {
        process();
        head = 0;
        count = 0;
    }
}
