package unnamed;

/**
 * Switch object driven by a per-tick countdown. When its trigger condition is met it latches
 * pending, then performs its action once canInteract() allows it.
 */
public final class OrganSwitch extends Effect2 {
    private byte transType;
    private byte transIndex;
    public byte transTarget;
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
        this.transType = (byte) data[2];
        subType = (byte) data[3];
        this.transIndex = (byte) data[4];
        this.transTarget = (byte) data[5];
        stateId = data[6];
        // stateId and swapCode both come from data[6], so the switch starts in the swap state. The
        // first busy tick (see below) moves it to targetState.
        this.swapCode = (byte) data[6];
        this.targetState = (byte) data[7];
        this.actionCode = (byte) data[8];
        phase = 0;
        this.cartoonId = (byte) data[10];

        // drawTableA stores two values per state: x at 2*stateId and y at 2*stateId+1. For
        // example, stateId 3 reads entries 6 and 7.
        boxWidth = ResourceLoader.drawTableA[kind][stateId << 1];
        boxHeight = ResourceLoader.drawTableA[kind][(stateId << 1) + 1];

        busy = false;
        alive = true;
    }

    @Override
    public final void update() {
        int debugStep = 0;
        timer--;
        // Every 20 ticks count drops by one, but only in phase 0 while not flagged. It never goes
        // below 0.
        if (timer <= 0) {
            if (phase == 0 && !flagged) {
                count--;
            }
            if (count <= 0) {
                count = 0;
            }
            timer = 20;
        }
        try {
            super.update();

            // 动态帧数控制
            if (stateId == targetState) {
                if (phase == 0) {

                    if (counter >= count * 4) {
                        counter = (short) (count * 4);
                    }
                } else {
                    if (phase != 2) {
                        if (phase == 1) {
                            // Phase 1 caps counter at count*5-1. Once count is 4 it is raised to
                            // 5, which satisfies the phase 1 trigger. For example, count 4 with
                            // counter 20 gives count 5 and counter 24.
                            if (counter >= count * 5) {
                                if (count == 4) {
                                    count++;
                                }
                                counter = (short) (count * 5 - 1);
                            }
                        }
                    }
                }
            }

            debugStep = 1;
            // 触发逻辑
            if ((phase == 0 && count == 4) ||
                    (phase == 2 && triggered) ||
                    ((phase == 1 && count == 5) ||
                            (phase == 3 && triggered))) {
                if (GameCanvas.gameState == 10 && this.phase == 1) {
                    Bonus.layersReportable = true;
                }
                if (phase == 0 && count == 4) {
                    flagged = true;
                }
                // pending stays set until the action below runs, so a tick where canInteract() is
                // false just retries on a later tick.
                pending = true;
            }

            // 执行触发动作
            if (stateId == targetState && pending) {
                if (canInteract()) {
                    debugStep = 2;
                    setState(actionCode);
                    debugStep = 8;
                    Sprite.game.organSwitchUsed = true;
                    // 统一转换逻辑
                    if (transType == 5 || transType == 1 || transType == 8 ||
                            transType == 11 || transType == 12) {
                        if (transIndex != transTarget) {
                            // Fires once for each index from transIndex to transTarget inclusive
                            // and leaves transIndex at transTarget+1. For example, 2..4 fires
                            // three times and ends at 5.
                            for (int i = transIndex; i < transTarget + 1; i++) {
                                fireTrans();
                                transIndex = (byte) (transIndex + 1);
                            }
                        } else if (this.cartoonId != -1) {
                            Sprite.game.setPendingCommand(this.cartoonId, this.transType, this.transIndex);
                            System.out.println("  open trans  by cartoon.... ");
                        } else {
                            System.out.println("  open trans .... ");
                            fireTrans();
                        }
                    } else if (transType == 6 || transType == 7 || transType == 3) {
                        fireTrans();
                    } else if (transType == 9) {
                        int src = transIndex;
                        int dst = transTarget;
                        // Packs src into the high nibble and dst into the low nibble. 3 and 5 give
                        // 0x35 (53). A src above 7 makes the byte negative.
                        transIndex = (byte) ((src << 4) | dst);
                        fireTrans();
                    } else if (transType == 10) {
                        setState(swapCode);
                        fireTrans();
                        count = 0;
                    }
                    debugStep = 9;
                    pending = false;
                }
            }

            // 状态管理
            debugStep = 3;
            if (!busy) {
                return;
            }
            // On a busy tick, the swap state is replaced by targetState.
            if (stateId == swapCode) {
                debugStep = 6;
                stateId = targetState;
            }
            busy = false;
        } catch (Exception e) {
            // Exceptions are swallowed; debugStep reports the last step reached.
            System.out.println("OrganSwitch  update ex = " + e + "  bug = " + debugStep);
        }
    }

    public final void fireTrans() {

        Sprite.game.activateEntry(transType, transIndex);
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
        return count;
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
        this.count = count;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    public final void setTimer(int timer) {
        this.timer = timer;
    }

    public final void setReady(boolean ready) {
        this.triggered = ready;
    }

    public final int[] getValues() {
        return getRegion();
    }
}
