package unnamed;

import javax.microedition.lcdui.Graphics;

/** The game master's mini-game (mode 14): for one ticket, repeat the arrow sequence it shows, one arrow longer each round. */
public final class AudioManager {

    // Key masks of up, down, left and right; a sequence holds indexes into it.
    private static final int[] keys = {1, 2, 4, 8};
    private static final int rounds = 8;
    private final GameCanvas game;
    private final byte[] sequence = new byte[rounds];
    // 0 waits for a ticket, 1 shows the sequence, 2 takes the player's keys, 3 shows the result.
    private int phase;
    private int round;
    private int timer;
    private int lit = -1;
    // Step of the sequence being shown or entered.
    public int playIndex;
    // Best round reached, kept in the save.
    public short bestRound;
    // Frames each arrow of the sequence stays lit, kept in the save; a won game makes it shorter.
    public short tempo = 12;

    public AudioManager(GameCanvas game) {
        this.game = game;
    }

    /**
     * Back to the ticket prompt with nothing shown.
     */
    public final void resetGame() {
        phase = 0;
        round = 0;
        timer = 0;
        lit = -1;
        playIndex = 0;
    }

    /**
     * Fire or the left soft key spends a ticket (property 16) and starts; the right soft key leaves
     * outside a game. While entering, each arrow must match the sequence: a miss ends the game and
     * each round done pays 10 gold (property 6).
     */
    public final void handleKey(int key) {
        switch (phase) {
            case 0:
            case 3:
                if (key == 8192) {
                    resetGame();
                    game.setMode((byte) 0);
                    game.assetLoader.loadRoomImages(14, false);
                } else if ((key == 16 || key == 4096) && game.player.properties[16].applyChange(-1) >= 0) {
                    for (int i = 0; i < rounds; i++) {
                        sequence[i] = (byte) ImageDraw.randomIndex(4);
                    }
                    round = 1;
                    startShow();
                }
                break;
            case 2:
                for (int i = 0; i < keys.length; i++) {
                    if (key == keys[i]) {
                        lit = i;
                        timer = 0;
                        if (sequence[playIndex] != i) {
                            endGame(round - 1);
                        } else if (++playIndex == round) {
                            if (round == rounds) {
                                if (tempo > 4) {
                                    tempo--;
                                }
                                endGame(rounds);
                            } else {
                                round++;
                                startShow();
                            }
                        }
                        break;
                    }
                }
                break;
        }
    }

    private void startShow() {
        phase = 1;
        playIndex = 0;
        timer = 0;
        lit = -1;
    }

    private void endGame(int done) {
        phase = 3;
        round = done;
        if (done > bestRound) {
            bestRound = (short) done;
        }
        game.player.properties[6].add(done * 10);
    }

    /**
     * Lights the sequence one arrow each tempo frames, with a dark gap between arrows, then hands
     * over to the player.
     */
    public final void update() {
        timer++;
        if (phase == 1) {
            if (timer >= tempo) {
                timer = 0;
                if (lit == -1) {
                    if (playIndex == round) {
                        phase = 2;
                        playIndex = 0;
                    } else {
                        lit = sequence[playIndex];
                    }
                } else {
                    lit = -1;
                    playIndex++;
                }
            }
        } else if (phase == 2 && timer >= 4) {
            lit = -1;
        }
    }

    public final void paintPanel(Graphics g) {
        ImageDraw.resetClip(g);
        g.setColor(0x1e1a33);
        g.fillRect(30, 50, 180, 220);
        g.setColor(0xf6c709);
        g.drawRect(30, 50, 179, 219);
        // The arrows sit as a cross around 120, 150: up, down, left, right.
        int[][] cells = {{105, 100}, {105, 170}, {70, 135}, {140, 135}};
        String[] arrows = {"上", "下", "左", "右"};
        for (int i = 0; i < cells.length; i++) {
            g.setColor(i == lit ? 0xff3020 : 0x4a4470);
            g.fillRect(cells[i][0], cells[i][1], 30, 30);
            g.setColor(0xffffff);
            g.drawString(arrows[i], cells[i][0] + 15, cells[i][1] + 8, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0xffffff);
        g.drawString("记忆游戏", 120, 58, Graphics.TOP | Graphics.HCENTER);
        g.drawString("最高纪录 " + bestRound, 120, 76, Graphics.TOP | Graphics.HCENTER);
        String text;
        switch (phase) {
            case 0:
                text = game.player.properties[16].value > 0 ? "按 5 开始  游戏卷 " + game.player.properties[16].value : "没有游戏卷";
                break;
            case 1:
                text = "第 " + round + " 轮  记住顺序";
                break;
            case 2:
                text = "第 " + round + " 轮  请重复";
                break;
            default:
                text = "完成 " + round + " 轮  金币 +" + round * 10;
                break;
        }
        g.drawString(text, 120, 215, Graphics.TOP | Graphics.HCENTER);
        if (phase == 0 || phase == 3) {
            g.drawString("返回", 230, 300, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
