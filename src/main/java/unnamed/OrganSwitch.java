/*
 * Runs a map switch (mechanism kind 6) loaded from a row of ResourceLoader.objectTable. Each
 * update() drains strikeLevel on a 20-tick timer and caps counter against strikeLevel while the
 * switch is in targetState. A phase-specific condition then sets pending. With pending set in
 * targetState and canInteract() allowing it, the switch plays actionCode and calls activateEntry()
 * for its target. For ranges it calls once per index, with a cartoonId it defers through
 * setPendingCommand(), and for kind 9 it packs two indices into one. When busy is set, stateId
 * moves from swapCode to targetState and busy is cleared.
 */
package unnamed;

public final class OrganSwitch extends Effect2 {
    private byte targetKind;
    private byte targetIndex;
    public byte lastTargetIndex;
    private byte swapCode;
    private byte targetState;
    private byte actionCode;
    public byte phase = 0;
    public boolean pending = false;
    public byte cartoonId = 0;

    @Override
    public final void loadData(int index) {
        short[] data = ResourceLoader.objectTable[index];
        kind = 6;
        posX = data[0];
        posY = data[1];
        this.targetKind = (byte) data[2];
        subType = (byte) data[3];
        this.targetIndex = (byte) data[4];
        this.lastTargetIndex = (byte) data[5];
        stateId = data[6];
        // Column 6 is both the starting stateId and swapCode, so a freshly loaded switch starts in
        // its swap state.
        this.swapCode = (byte) data[6];
        this.targetState = (byte) data[7];
        this.actionCode = (byte) data[8];
        phase = 0;
        this.cartoonId = (byte) data[10];

        // mechanismSizes stores two values per state: x at 2*stateId and y at 2*stateId+1. For
        // example, stateId 3 reads entries 6 and 7.
        boxWidth = ResourceLoader.mechanismSizes[kind][stateId << 1];
        boxHeight = ResourceLoader.mechanismSizes[kind][(stateId << 1) + 1];

        busy = false;
        alive = true;
    }

    @Override
    public final void update() {
        int debugStep = 0;
        timer--;
        // Every 20 ticks strikeLevel drops by one, but only in phase 0 while not flagged. It never goes
        // below 0.
        if (timer <= 0) {
            if (phase == 0 && !flagged) {
                strikeLevel--;
            }
            if (strikeLevel <= 0) {
                strikeLevel = 0;
            }
            timer = 20;
        }
        try {
            super.update();

            // 动态帧数控制
            if (stateId == targetState) {
                if (phase == 0) {

                    // In phase 0, counter is kept at or below strikeLevel*4, so strikeLevel 2
                    // allows at most 8.
                    if (counter >= strikeLevel * 4) {
                        counter = (short) (strikeLevel * 4);
                    }
                } else {
                    if (phase != 2) {
                        if (phase == 1) {
                            // Phase 1 caps counter at strikeLevel*5-1. Once strikeLevel is 4 it is raised to
                            // 5, which satisfies the phase 1 trigger. For example, strikeLevel 4 with
                            // counter 20 gives strikeLevel 5 and counter 24.
                            if (counter >= strikeLevel * 5) {
                                if (strikeLevel == 4) {
                                    strikeLevel++;
                                }
                                counter = (short) (strikeLevel * 5 - 1);
                            }
                        }
                    }
                }
            }

            debugStep = 1;
            // 触发逻辑
            if ((phase == 0 && strikeLevel == 4) ||
                    (phase == 2 && triggered) ||
                    ((phase == 1 && strikeLevel == 5) ||
                            (phase == 3 && triggered))) {
                if (GameCanvas.gameState == 10 && this.phase == 1) {
                    Bonus.layersReportable = true;
                }
                if (phase == 0 && strikeLevel == 4) {
                    flagged = true;
                }
                // pending stays set until the action block below runs.
                pending = true;
            }

            // 执行触发动作
            if (stateId == targetState && pending) {
                // If canInteract() is false, pending remains and the action is retried on the next
                // tick.
                if (canInteract()) {
                    debugStep = 2;
                    // actionCode is applied before any target fires.
                    setState(actionCode);
                    debugStep = 8;
                    Sprite.game.organSwitchUsed = true;
                    // 统一转换逻辑
                    if (targetKind == 5 || targetKind == 1 || targetKind == 8 ||
                            targetKind == 11 || targetKind == 12) {
                        if (targetIndex != lastTargetIndex) {
                            // Fires once for each index from targetIndex to lastTargetIndex inclusive
                            // and leaves targetIndex at lastTargetIndex+1. For example, 2..4 fires
                            // three times and ends at 5.
                            for (int i = targetIndex; i < lastTargetIndex + 1; i++) {
                                fireTarget();
                                targetIndex = (byte) (targetIndex + 1);
                            }
                        } else if (this.cartoonId != -1) {
                            Sprite.game.setPendingCommand(this.cartoonId, this.targetKind, this.targetIndex);
                            System.out.println("  open trans  by cartoon.... ");
                        } else {
                            System.out.println("  open trans .... ");
                            fireTarget();
                        }
                    } else if (targetKind == 6 || targetKind == 7 || targetKind == 3) {
                        fireTarget();
                    } else if (targetKind == 9) {
                        int src = targetIndex;
                        int dst = lastTargetIndex;
                        // Packs both indices into one byte, high nibble first, so 2 and 5 give
                        // 0x25 = 37.
                        targetIndex = (byte) ((src << 4) | dst);
                        fireTarget();
                    } else if (targetKind == 10) {
                        // Kind 10 switches to the swapCode state, fires, and resets strikeLevel to
                        // 0.
                        setState(swapCode);
                        fireTarget();
                        strikeLevel = 0;
                    }
                    debugStep = 9;
                    pending = false;
                }
            }

            // 状态管理
            debugStep = 3;
            // busy is set from outside through setBusy().
            if (!busy) {
                return;
            }
            if (stateId == swapCode) {
                debugStep = 6;
                stateId = targetState;
            }
            busy = false;
        } catch (Exception e) {
            System.out.println("OrganSwitch  update ex = " + e + "  bug = " + debugStep);
        }
    }

    /**
     * Uses the current targetIndex, which the range loop and kind 9 change before calling.
     */
    public final void fireTarget() {

        Sprite.game.activateEntry(targetKind, targetIndex);
    }

    public final int getState() {
        return stateId;
    }

    public final int getKind() {
        return 0;
    }

    public final boolean isFlagged() {
        return flagged;
    }

    public final int getCount() {
        return strikeLevel;
    }

    public final boolean isBusy() {
        return busy;
    }

    public final int getGroup() {
        return subType;
    }

    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public final void setCount(int count) {
        this.strikeLevel = count;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    public final void setTimer(int timer) {
        this.timer = timer;
    }

    /**
     * triggered is what fires phases 2 and 3 in update().
     */
    public final void setReady(boolean ready) {
        this.triggered = ready;
    }

    public final int[] getValues() {
        return getRegion();
    }
}
