package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor extends Sprite {
    
    public short animTimer;
    public short animLimit;
    public short scriptIndex;
    public short scriptStep;
    public Bonus grip;
    public short[] stepData;
    public short targetX;
    public short targetY;
    public short cameraDx;
    public short cameraDy;
    public byte flags;
    public byte stateGroup;
    public byte actorKind;
    public boolean visible;
    public byte barIndex;
    public boolean attackSpent;
    public byte lockState;
    public Prop[] properties;
    public int sequenceCounter;
    public static final short[][] propertyDefaults;
    public int lastFrame;
    public int lastAction;
    public int speed;
    public byte[] zoomSizes;
    public int[] zoomBox;
    public int imageIndex;
    public short[] frameData;
    public int[][] spriteState;
    public int stepCount;
    public int jumpPower;
    public Effect2 contactObject;
    public int nextX;
    public int nextY;
    public boolean vulnerable = true;
    public boolean hitLanded;
    public int offsetX;
    public int offsetY;
    
    static {
        // Row i is {first, second, third} and is passed to Prop.init in that order. In every row
        // the first value equals the row index.
        final short[][] table = new short[25][];
        final short[] row0 = new short[3];
        row0[1] = 200;
        row0[2] = 200;
        table[0] = row0;
        final short[] row1 = new short[3];
        row1[0] = 1;
        row1[2] = 100;
        table[1] = row1;
        table[2] = new short[] { 2, 1, 11 };
        table[3] = new short[] { 3, 4, 50 };
        table[4] = new short[] { 4, 4, 100 };
        final short[] row5 = new short[3];
        row5[0] = 5;
        row5[2] = 9999;
        table[5] = row5;
        final short[] row6 = new short[3];
        row6[0] = 6;
        row6[2] = 9999;
        table[6] = row6;
        table[7] = new short[] { 7, 1, 100 };
        final short[] row8 = new short[3];
        row8[0] = 8;
        row8[2] = 4;
        table[8] = row8;
        final short[] row9 = new short[3];
        row9[0] = 9;
        table[9] = row9;
        final short[] row10 = new short[3];
        row10[0] = 10;
        table[10] = row10;
        final short[] row11 = new short[3];
        row11[0] = 11;
        table[11] = row11;
        final short[] row12 = new short[3];
        row12[0] = 12;
        table[12] = row12;
        final short[] row13 = new short[3];
        row13[0] = 13;
        table[13] = row13;
        final short[] row14 = new short[3];
        row14[0] = 14;
        table[14] = row14;
        final short[] row15 = new short[3];
        row15[0] = 15;
        table[15] = row15;
        final short[] row16 = new short[3];
        row16[0] = 16;
        row16[1] = 2;
        table[16] = row16;
        final short[] row17 = new short[3];
        row17[0] = 17;
        table[17] = row17;
        final short[] row18 = new short[3];
        row18[0] = 18;
        table[18] = row18;
        table[19] = new short[] { 19, 5, 20 };
        final short[] row20 = new short[3];
        row20[0] = 20;
        row20[2] = 9999;
        table[20] = row20;
        table[21] = new short[] { 21, 2, 9999 };
        table[22] = new short[] { 22, 2, 9999 };
        table[23] = new short[] { 23, 2, 9999 };
        table[24] = new short[] { 24, 2, 9999 };
        propertyDefaults = table;
    }
    
    public Actor() {
        this.grip = null;
        this.targetX = -1;
        this.targetY = -1;
        this.barIndex = 0;
        this.attackSpent = false;
        // Slots start out null. Each must be filled with a Prop before initProperties runs, or
        // init throws NullPointerException.
        this.properties = new Prop[Actor.propertyDefaults.length];
        this.lastFrame = -1;
        this.lastAction = -1;
        // Seven (width, height) pairs used as the scaled size in paintZoomed, selected by
        // stepIndex - 2.
        this.zoomSizes = new byte[] { 54, 69, 66, 85, 78, 101, 90, 117, 78, 101, 66, 85, 54, 69 };
        this.frameData = new short[4];
        // Only one snapshot row exists. paintSprite and getSpriteFlag take a row index, which must
        // be 0. Slots 0, 1 and 3 hold x, y and flags.
        this.spriteState = new int[1][5];
        this.stepCount = 0;
        this.stepIndex = 0;
        this.visible = true;
        this.gravity = true;
        this.collidable = true;
    }
    
    public final void initProperties() {
        for (int i = 0; i < Actor.propertyDefaults.length; ++i) {
            this.properties[i].init(Actor.propertyDefaults[i][0], Actor.propertyDefaults[i][1], Actor.propertyDefaults[i][2]);
        }
    }
    
    /**
     * Both branches give the same rule: only tile values -1, -2 and 0 return true, whatever the
     * sprite type.
     */
    public static final boolean isWall(final int tile, final Sprite sprite) {
        if (sprite instanceof Bullet) {
            if (tile != -1 && tile != -2 && tile != 0) {
                return false;
            }
            return true;
        }
        if (tile != -1 && tile != -2 && tile != 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Slots 0 and 2 return addClamped, mapping non-positive results to -1. Slot 1 returns
     * applyChange as is. Any other index is looked for among slots 3 and up by type, but the
     * change is then applied to properties[index], not to the matching slot. An exception, such as
     * an index out of range, returns 0 rather than -1.
     */
    public final int adjustProperty(final int index, final int amount) {
        try {
            switch (index) {
                case 0: {
                    final int value;
                    if ((value = this.properties[index].addClamped(amount)) <= 0) {
                        return -1;
                    }
                    return value;
                }
                case 1: {
                    return this.properties[index].applyChange(amount);
                }
                case 2: {
                    final int value;
                    if ((value = this.properties[index].addClamped(amount)) <= 0) {
                        return -1;
                    }
                    return value;
                }
                default: {
                    for (int i = 3; i < Actor.propertyDefaults.length; ++i) {
                        if (this.properties[i].type == index) {
                            return this.properties[index].applyChange(amount);
                        }
                    }
                    return -1;
                }
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("changeProperty =  ").append(ex).toString());
            return 0;
        }
    }
    
    /**
     * A bad index is logged and returns 0. getPropMax has no such guard.
     */
    public final int getPropValue(final int index) {
        try {
            return this.properties[index].value;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("getProValue error ex = ").append(ex).toString());
            return 0;
        }
    }
    
    public final int getPropMax(final int index) {
        return this.properties[index].max;
    }
    
    /**
     * value is cut to a short.
     */
    public final void setPropValue(final int index, final int value) {
        this.properties[index].value = (short)value;
    }
    
    public final void addPropMax(final int index, final int amount) {
        this.properties[index].max += amount;
    }
    
    /**
     * actionState is stored before the lookup, so it changes even if the lookup fails. A -1 entry
     * in scriptRows means the state is its own script row. The step restarts at 0.
     */
    public final void changeFrame(final int state, final byte[] scriptRows) {
        int row = 0;
        int debug = 0;
        try {
            this.actionState = (byte)state;
            debug = 1;
            if ((row = scriptRows[state]) == -1) {
                row = state;
            }
            debug = 20;
            this.frameTable = ResourceLoader.frameSequences[this.picture][row];
            this.stepIndex = 0;
            debug = 3;
            this.frame = this.frameTable[this.stepIndex];
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer(" changeFrame = ").append(ex).append(" type ==== ").append(this.actorKind).append("   , debug = ").append(debug).append(" ac = ").append(state).append(" trueActionList= ").append(row).append(" pic = ").append(this.picture).append("  ,  frameIndex  = ").append(this.frame).toString());
        }
    }
    
    public final boolean canInteract() {
        // False in action states 11, 13, 14, 22, 54 and 55, or whenever lockState is not 0.
        if (this.actionState != 14 && this.actionState != 22 && this.actionState != 13 && this.actionState != 54 && this.actionState != 55 && this.actionState != 11 && this.lockState == 0) {
            return true;
        }
        return false;
    }
    
    public void paintFrame(final Graphics graphics) {
        int debug = 0;
        try {
            short[] parts = null;
            debug = 1;
            if (this.picture == 0) {
                // With picture 0 and an actorKind other than 0, 18 or 19, parts stays null. The
                // loop then throws, and the catch logs it, so nothing is drawn.
                switch (this.actorKind) {
                    default: {
                        break;
                    }
                    case 0: {
                        debug = 111;
                        parts = ResourceLoader.actorGridC[this.picture][this.frame];
                        break;
                    }
                    case 18:
                    case 19: {
                        parts = ResourceLoader.actorGridC[this.picture][this.frame];
                        break;
                    }
                }
            }
            else {
                debug = 2;
                if (this.picture == 10) {
                    parts = ResourceLoader.actorGridB[this.picture][this.frame];
                }
                else {
                    parts = ResourceLoader.actorGridA[this.picture][this.frame];
                }
            }
            debug = 3;
            final int cameraX = this.game.cameraX;
            final int cameraY = this.game.cameraY;
            int clipStart = 0;
            // The bounding box starts at the 240x320 screen size for min and at 0 for max. It is
            // then grown part by part and only used for the frame 56 redraw.
            int minX = 240;
            int minY = 320;
            int maxX = 0;
            int maxY = 0;
            Image image = null;
            debug = 4;
            // Each part uses 4 shorts: image id, 1-based clip index, x offset and y offset. The
            // signs of the first two go to getFlip and only their absolute values are used as
            // indices.
            for (int i = 0; i < parts.length / 4; ++i) {
                debug = 5;
                final int part = i * 4;
                clipStart = (Math.abs(parts[part + 1]) - 1) * 4;
                for (int j = 0; j < 4; ++j) {
                    if (this.picture == 0) {
                        this.frameData[j] = ResourceLoader.otherTableB[this.picture][clipStart + j];
                    }
                    else {
                        this.frameData[j] = ResourceLoader.otherTableA[this.picture][clipStart + j];
                    }
                }
                debug = 6;
                // When facing is 1 a part is placed at posX + offset. Otherwise it is mirrored
                // about posX. For example, posX 100, offset 10 and width 20 (camera 0) give 110
                // facing right and 70 mirrored, which covers 70..90 instead of 110..130.
                this.drawX = ((this.getFacing((byte)0) == 1) ? (this.posX + parts[part + 2] - cameraX) : (this.posX - parts[part + 2] - this.frameData[2] - cameraX));
                this.drawY = this.posY + parts[part + 3] - cameraY;
                if (minX > this.drawX) {
                    minX = this.drawX;
                }
                if (minY > this.drawY) {
                    minY = this.drawY;
                }
                if (this.drawX + this.frameData[2] > maxX) {
                    maxX = this.drawX + this.frameData[2];
                }
                if (this.drawY + this.frameData[3] > maxY) {
                    maxY = this.drawY + this.frameData[3];
                }
                final byte flip = Sprite.getFlip(parts[part], parts[part + 1]);
                this.imageIndex = Math.abs(parts[part]);
                debug = 7;
                image = this.findImage(this.imageIndex);
                debug = 8;
                this.updateAnim();
                debug = 9;
                if (this.getFacing((byte)0) == 1) {
                    ImageDraw.drawFrame(graphics, this.frameData, this.drawX, this.drawY, flip, image);
                }
                else {
                    ImageDraw.drawFrameMirrored(graphics, this.frameData, this.drawX, this.drawY, flip, image);
                }
                // Saves position and flags in row 0 so paintSprite can redraw this frame later
                // from the saved values.
                this.spriteState[0][0] = this.posX;
                this.spriteState[0][1] = this.posY;
                this.spriteState[0][3] = this.flags;
                debug = 10;
            }
            // Frame 56 of picture 0 is drawn a second time, scaled, over the box of all its parts.
            // zoomSizes is read at (stepIndex - 2) * 2, so stepIndex must be 2..8 here. Any
            // other value throws, and the throw is caught and logged after the normal draw has
            // already happened.
            if (this.picture == 0 && this.frame == 56) {
                this.zoomBox = new int[] { minX, minY, maxX - minX, maxY - minY };
                this.paintZoomed(graphics, this.zoomBox, this.zoomSizes[(this.stepIndex - 2) * 2], this.zoomSizes[(this.stepIndex - 2) * 2 + 1]);
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("paint error ex ").append(ex).append(", debug  ").append(debug).append("     ,  pic  = ").append(this.picture).append("     ,  frameIndex =  ").append(this.frame).append("    ,    imageIndex = ").append(this.imageIndex).toString());
        }
    }
    
    /**
     * Image id 1 depends on PlayerActor.armorImageSet: 1 and 2 pick the map images, and anything else
     * uses the tile image. Id 100 picks a blade image, with weapon levels 0 and 1 both giving index
     * 0. A missing image is logged and null is returned to the caller.
     */
    public final Image findImage(final int id) {
        Image image = null;
        switch (id) {
            default: {
                image = this.game.actImages[id];
                break;
            }
            case 1: {
                switch (PlayerActor.armorImageSet) {
                    default: {
                        image = this.game.actImages[id];
                        break;
                    }
                    case 1: {
                        image = ResourceLoader.armorImageA;
                        break;
                    }
                    case 2: {
                        image = ResourceLoader.armorImageB;
                        break;
                    }
                }
                break;
            }
            case 100: {
                if (PlayerActor.weaponLevels[0] != 0) {
                    image = this.game.bladeImages[PlayerActor.weaponLevels[0] - 1];
                    break;
                }
                image = this.game.bladeImages[PlayerActor.weaponLevels[0]];
                break;
            }
        }
        if (image != null) {
            return image;
        }
        System.out.println(new StringBuffer("findImage error = ex = ").append(id).append(" SP = ").append(GameCanvas.gameState + 1).toString());
        return null;
    }
    
    /**
     * Reads the same bits as getFacing, but from the saved flags in the given row.
     */
    public final byte getSpriteFlag(final byte flag, final int row) {
        if ((flag & 0x1) == 0x0) {
            return (byte)(this.spriteState[row][3] & 0x1);
        }
        return (byte)(this.spriteState[row][3] >>> 1 & 0x1);
    }
    
    /**
     * Always reads actorGridC, whatever the picture is. It draws from the saved position in the
     * given row and changes neither the snapshot nor the box.
     */
    public final void paintSprite(final Graphics graphics, final int row) {
        final short[] parts = ResourceLoader.actorGridC[this.picture][this.frame];
        final int cameraX = this.game.cameraX;
        final int cameraY = this.game.cameraY;
        int clipStart = 0;
        Image image = null;
        for (int i = 0; i < parts.length / 4; ++i) {
            final int part = i * 4;
            clipStart = (Math.abs(parts[part + 1]) - 1) * 4;
            for (int j = 0; j < 4; ++j) {
                if (this.picture == 0) {
                    this.frameData[j] = ResourceLoader.otherTableB[this.picture][clipStart + j];
                }
                else {
                    this.frameData[j] = ResourceLoader.otherTableA[this.picture][clipStart + j];
                }
            }
            this.drawX = ((this.getSpriteFlag((byte)0, row) == 1) ? (this.spriteState[row][0] + parts[part + 2] - cameraX) : (this.spriteState[row][0] - parts[part + 2] - this.frameData[2] - cameraX));
            this.drawY = this.spriteState[row][1] + parts[part + 3] - cameraY;
            final byte flip = Sprite.getFlip(parts[part], parts[part + 1]);
            this.imageIndex = Math.abs(parts[part]);
            image = this.findImage(this.imageIndex);
            this.updateAnim();
            if (this.getSpriteFlag((byte)0, row) == 1) {
                ImageDraw.drawFrame(graphics, this.frameData, this.drawX, this.drawY, flip, image);
            }
            else {
                ImageDraw.drawFrameMirrored(graphics, this.frameData, this.drawX, this.drawY, flip, image);
            }
        }
    }
    
    /**
     * Renders the zoomed copy of the current frame. The snapshot is moved by the box origin so
     * paintSprite draws the parts inside the off-screen image, then moved back because paintFrame
     * and later calls reuse that row. The result is scaled to scaledWidth by scaledHeight, centred
     * horizontally and bottom-aligned on the box. For example, box {50,100,40,60} scaled to 54x69
     * is drawn at x = 50 - (14 >> 1) = 43 and y = 100 - 9 = 91.
     */
    public final void paintZoomed(final Graphics graphics, final int[] box, final int scaledWidth, final int scaledHeight) {
        final Image image = Image.createImage(box[2], box[3]);
        this.spriteState[0][0] -= box[0];
        this.spriteState[0][1] -= box[1];
        this.paintSprite(image.getGraphics(), 0);
        this.spriteState[0][0] += box[0];
        this.spriteState[0][1] += box[1];
        final Image resizeImage = ImageDraw.resizeImage(image, 0, scaledWidth, scaledHeight);
        graphics.setClip(0, 0, 240, 320);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the offsets above place the image's
        // top-left corner.
        graphics.drawImage(resizeImage, box[0] - (scaledWidth - box[2] >> 1), box[1] - (scaledHeight - box[3]), 20);
    }
    
    public abstract void reset();
    
    public void paint(final Graphics graphics) {
        this.paintFrame(graphics);
    }
    
    public abstract void onFrame();
    
    public abstract void doAction(final int param);
    
    public abstract boolean checkTrigger();
    
    public abstract void setState(final byte state);
    
    /**
     * Always returns null.
     */
    public final int[] getRegion() {
        return null;
    }
    
    /**
     * Does nothing while scriptIndex is -1. onFrame runs only when checkTrigger is true, but
     * doAction runs on every update.
     */
    public final void updateActor() {
        int debug = 0;
        try {
            debug = 1;
            if (this.scriptIndex == -1) {
                return;
            }
            final boolean checkTrigger = this.checkTrigger();
            debug = 2;
            if (checkTrigger) {
                debug = 3;
                this.onFrame();
            }
            debug = 4;
            this.doAction(this.scriptStep);
            debug = 5;
            // An animTimer of 0 is idle. Otherwise it counts up once per update and both fields
            // clear on the call where the old count exceeds animLimit. For example, starting at 1
            // with limit 3, they clear on the 4th call.
            if (this.animTimer != 0 && this.animTimer++ > this.animLimit) {
                this.animTimer = 0;
                this.animLimit = 0;
            }
            // The camera is shifted only while targetX or targetY is not -1. The old camera
            // position is stored in game.prevCameraX and game.prevCameraY first, and the shift is
            // cameraDx, cameraDy on every update.
            if (this.targetX == -1 && this.targetY == -1) {
                return;
            }
            this.game.prevCameraX = this.game.cameraX;
            this.game.prevCameraY = this.game.cameraY;
            this.game.cameraX += this.cameraDx;
            this.game.cameraY += this.cameraDy;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer(" updateDemo = ").append(ex).append(" bug = ").append(debug).toString());
        }
    }
    
    /**
     * The shadow is a filled 0x3B3B3B ellipse whose top edge is 6 pixels above the feet. For kinds
     * 18 and 1 it is 74 wide and centred on posX. For all other kinds it is 26 wide and spans posX
     * - 15 to posX + 11.
     */
    public final void paintShadow(final Graphics graphics) {
        if (this.actorKind == 18 || this.actorKind == 1) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(3881787);
            graphics.fillArc(this.posX - this.game.cameraX - 37, this.posY - this.game.cameraY - 6, 74, 10, 0, 360);
            graphics.setClip(0, 0, 240, 320);
            return;
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(3881787);
        graphics.fillArc(this.posX - this.game.cameraX - 15, this.posY - this.game.cameraY - 6, 26, 6, 0, 360);
        graphics.setClip(0, 0, 240, 320);
    }
    
    /**
     * Group 0 passes through 0 and 5, and group 1 passes through only 0. Everything else maps to
     * -1.
     */
    public final byte mapState(final byte state) {
        switch (this.stateGroup) {
            default: {
                return -1;
            }
            case 0: {
                switch (state) {
                    default: {
                        return -1;
                    }
                    case 5: {
                        return 5;
                    }
                    case 0: {
                        return 0;
                    }
                }
            }
            case 1: {
                switch (state) {
                    default: {
                        return -1;
                    }
                    case 0: {
                        return 0;
                    }
                }
            }
        }
    }
    
    public final void moveBy(final int dx, final int dy) {
        this.posX += dx;
        this.posY += dy;
    }
    
    /**
     * When fromPrevious is true the box is built from prevX and prevY. bodySizes gives width and
     * height per action state, and bodyOffsetsX gives the x offset. The box sits above the foot
     * point. For example, posX 100, offset 4, width 20, height 30 and posY 200 give
     * {104,170,20,30} facing right and {76,170,20,30} facing left. Returns null on any exception.
     */
    public final int[] getBorder(final boolean fromPrevious) {
        try {
            int footX;
            if (fromPrevious) {
                footX = this.prevX;
            }
            else {
                footX = this.posX;
            }
            int footY;
            if (fromPrevious) {
                footY = this.prevY;
            }
            else {
                footY = this.posY;
            }
            final int x = footX + ((this.getFacing((byte)0) == 1) ? ResourceLoader.bodyOffsetsX[this.picture][this.actionState << 1] : (-(ResourceLoader.bodySizes[this.picture][this.actionState << 1] + ResourceLoader.bodyOffsetsX[this.picture][this.actionState << 1])));
            final int y = footY - ResourceLoader.bodySizes[this.picture][(this.actionState << 1) + 1];
            final int w = ResourceLoader.bodySizes[this.picture][this.actionState << 1];
            final int h = ResourceLoader.bodySizes[this.picture][(this.actionState << 1) + 1];
            int[] box = { x, y, w, h };
            // Kind 18 uses PlayerActor.bodyRect for its box instead of the per-state tables.
            if (this.actorKind == 18) {
                final int bodyX = footX + ((this.getFacing((byte)0) == 1) ? PlayerActor.bodyRect[0] : (-(PlayerActor.bodyRect[0] + PlayerActor.bodyRect[2])));
                final int bodyY = footY - PlayerActor.bodyRect[3];
                final int bodyW = PlayerActor.bodyRect[2];
                final int bodyH = PlayerActor.bodyRect[3];
                box = new int[] { bodyX, bodyY, bodyW, bodyH };
            }
            return box;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("getborder  ex").append(ex).append("    pic  = ").append(this.picture).append("    ,   actionState = ").append(this.actionState).toString());
            return null;
        }
    }
    
    /**
     * objX, objY and objWidth are the obstacle's x, y and width, and mode selects how it is met.
     * reach is the distance from posX to the actor's far edge for the current action state. Every
     * push moves both posX and prevX, so the rollback position agrees with the new one.
     */
    public final void collideWall(int objX, final int objY, final int objWidth, final int objHeight, final int mode) {
        final int reach = ResourceLoader.bodySizes[this.picture][this.actionState << 1] + ResourceLoader.bodyOffsetsX[this.picture][this.actionState << 1];
        if (mode == 1) {
            // Mode 1 with the feet within 1 pixel of the obstacle line: the actor is pushed back
            // from its previous x and put in state 3.
            if (this.posY - 2 < objY && this.posY + 2 > objY) {
                if (this.prevX < objX) {
                    this.posX = this.prevX - reach;
                    this.prevX = this.posX;
                    this.setState((byte)3);
                    return;
                }
            }
            else if (this.posY - 3 > objY) {
                if (this.frameStartX <= objX) {
                    this.prevX = objX - reach;
                    this.posX = objX - reach;
                    this.velocityX = 0;
                    return;
                }
            }
            else if (this.prevY > objY) {
                this.prevY = objY + 1;
                this.posY = objY + 1;
                this.velocityY = 0;
                if (this.actionState == 3 || this.actionState == 15) {
                    this.setState((byte)0);
                    return;
                }
            }
            return;
        }
        // A falling actor whose feet are at or above the line lands 1 pixel below it in state 0.
        // After that, an actor at least 2 below the line that is still moving sideways is pushed
        // out to the nearer side.
        if (this.velocityY > 0 && this.posY <= objY) {
            this.prevY = objY + 1;
            this.posY = objY + 1;
            this.setState((byte)0);
        }
        if (this.posY >= objY + 2 && this.velocityX != 0) {
            if (this.frameStartX > objX) {
                this.prevX = objX + objWidth + reach;
                this.posX = objX + objWidth + reach;
                this.velocityX = 0;
                return;
            }
            this.prevX = objX - reach;
            this.posX = objX - reach;
            this.velocityX = 0;
        }
    }
    
    public final void collideTop(int objX, final int objY, final int objWidth, final int objHeight, final int mode) {
        final int reach = ResourceLoader.bodySizes[this.picture][this.actionState << 1] + ResourceLoader.bodyOffsetsX[this.picture][this.actionState << 1];
        switch (this.actionState) {
            default: {
                break;
            }
            case 1: {
                // Action 1 is pushed sideways only while its top is below the vertical middle of
                // the object. The object spans objY - objHeight to objY.
                if (this.frameStartX > objX && this.frameStartY > objY - objHeight / 2) {
                    this.prevX = objX + objWidth + reach;
                    this.posX = objX + objWidth + reach;
                    this.velocityX = 0;
                    return;
                }
                if (this.frameStartX < objX && this.frameStartY > objY - objHeight / 2) {
                    this.prevX = objX - reach;
                    this.posX = objX - reach;
                    this.velocityX = 0;
                    return;
                }
                break;
            }
            case 3:
            case 15: {
                // Landing puts the feet 1 pixel below the object's top edge.
                this.prevY = objY - objHeight + 1;
                this.posY = objY - objHeight + 1;
                this.velocityY = 0;
                this.setState((byte)0);
                break;
            }
        }
    }
    
    public final void collideCeiling(int objX, final int objY, final int objWidth, final int objHeight, final int mode) {
        final int reach = ResourceLoader.bodySizes[this.picture][this.actionState << 1] + ResourceLoader.bodyOffsetsX[this.picture][this.actionState << 1];
        switch (this.actionState) {
            default: {
                break;
            }
            case 1: {
                if (this.frameStartX > objX && this.frameStartY > objY - objHeight / 2) {
                    this.prevX = objX + objWidth + reach;
                    this.posX = objX + objWidth + reach;
                    this.velocityX = 0;
                    return;
                }
                if (this.frameStartX < objX && this.frameStartY > objY - objHeight / 2) {
                    this.prevX = objX - reach;
                    this.posX = objX - reach;
                    this.velocityX = 0;
                    return;
                }
                break;
            }
            case 3:
            case 4:
            case 15:
            case 11: {
                // Same as collideTop, except that states 4 and 11 also land here and the feet are
                // set 5 pixels below the top edge.
                this.prevY = objY - objHeight + 5;
                this.posY = objY - objHeight + 5;
                this.velocityY = 0;
                this.setState((byte)0);
                break;
            }
        }
    }
    
    /**
     * type selects the sprite-type row. The tables map action state to a box set, then stepIndex to
     * a box {dx, dy, w, h} relative to the position, with -1 meaning none. The box is mirrored when
     * facing is 0. Returns null when the tables are not loaded, attackSpent is set, there is no
     * box or any lookup throws.
     */
    public final int[] getAttackBorder(final int type) {
        int debug = 0;
        try {
            if (ResourceLoader.attackBoxSets == null || this.attackSpent) {
                return null;
            }
            debug = 1;
            final byte boxSet = ResourceLoader.attackBoxSets[type][this.actionState];
            debug = 2;
            if (boxSet == -1 || ResourceLoader.attackBoxIds[type][boxSet][this.stepIndex] == -1) {
                debug = 10;
                return null;
            }
            debug = 3;
            final int[] box = new int[4];
            final byte boxId = ResourceLoader.attackBoxIds[type][boxSet][this.stepIndex];
            debug = 4;
            box[0] = this.posX + ResourceLoader.attackBoxes[type][boxId][0];
            debug = 5;
            box[1] = this.posY + ResourceLoader.attackBoxes[type][boxId][1];
            debug = 6;
            box[2] = ResourceLoader.attackBoxes[type][boxId][2];
            box[3] = ResourceLoader.attackBoxes[type][boxId][3];
            if (this.getFacing((byte)0) == 0) {
                debug = 7;
                box[0] = this.posX - ResourceLoader.attackBoxes[type][boxId][0] - box[2];
            }
            debug = 8;
            return box;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("getActorAttackBorder error  =  ").append(ex).append(",type = ").append(type).append("     ,     debug   = ").append(debug).append("     actionState  = ").append(this.actionState).toString());
            return null;
        }
    }
    
    /**
     * Same lookup as getAttackBorder, using the actor's own spriteIndex. It has no attackSpent check,
     * and an exception is not caught.
     */
    public final int[] getOwnAttackBorder() {
        if (ResourceLoader.attackBoxSets != null) {
            final byte boxSet = ResourceLoader.attackBoxSets[this.spriteIndex][this.actionState];
            if (boxSet != -1 && ResourceLoader.attackBoxIds[this.spriteIndex][boxSet][this.stepIndex] != -1) {
                final int[] box = new int[4];
                final byte boxId = ResourceLoader.attackBoxIds[this.spriteIndex][boxSet][this.stepIndex];
                box[0] = this.posX + ResourceLoader.attackBoxes[this.spriteIndex][boxId][0];
                box[1] = this.posY + ResourceLoader.attackBoxes[this.spriteIndex][boxId][1];
                box[2] = ResourceLoader.attackBoxes[this.spriteIndex][boxId][2];
                box[3] = ResourceLoader.attackBoxes[this.spriteIndex][boxId][3];
                if (this.getFacing((byte)0) == 0) {
                    box[0] = this.posX - ResourceLoader.attackBoxes[this.spriteIndex][boxId][0] - box[2];
                }
                return box;
            }
        }
        return null;
    }
    
    /**
     * Returns tile coordinates, from the current position only in game state 55 and from the
     * previous position otherwise. Cases 0 to 3 are the top-left, bottom-left, top-right and
     * bottom-right corners. Bottom uses height - 1, but right uses x + width, which is the column
     * just past the box. Cases 4 to 7 are based on the foot point, and an unknown corner yields the
     * tile of (0,0). A null border throws here, and nothing catches it.
     */
    public final int[] getAnchorPos(final int corner) {
        int[] border;
        if (GameCanvas.gameState == 55) {
            border = this.getBorder(false);
        }
        else {
            border = this.getBorder(true);
        }
        int x = 0;
        int y = 0;
        switch (corner) {
            case 0: {
                x = border[0];
                y = border[1];
                break;
            }
            case 1: {
                x = border[0];
                y = border[1] + border[3] - 1;
                break;
            }
            case 2: {
                x = border[0] + border[2];
                y = border[1];
                break;
            }
            case 3: {
                x = border[0] + border[2];
                y = border[1] + border[3] - 1;
                break;
            }
            case 4: {
                x = this.prevX;
                y = this.prevY - ResourceLoader.bodySizes[this.picture][(this.actionState << 1) + 1] - 16;
                break;
            }
            case 5: {
                x = this.prevX;
                y = this.prevY;
                break;
            }
            case 6: {
                x = this.prevX;
                y = this.prevY - ResourceLoader.bodySizes[this.picture][(this.actionState << 1) + 1];
                break;
            }
            case 7: {
                x = this.prevX;
                y = this.prevY - 16;
                break;
            }
        }
        return new int[] { this.game.toTileX(x), this.game.toTileY(y) };
    }
    
    /**
     * Tiles 2 and -2 always block. Tiles 5 and -5 block only when vertical speed is 0 or downward,
     * so a rising actor passes through them.
     */
    public static final boolean isBlocked(final int tile, final int speedY) {
        if (speedY >= 0) {
            switch (tile) {
                default: {
                    return false;
                }
                case 5:
                case -5:
                case 2:
                case -2: {
                    return true;
                }
            }
        }
        else {
            switch (tile) {
                default: {
                    return false;
                }
                case 2:
                case -2: {
                    return true;
                }
            }
        }
    }
    
    /**
     * axis 0 resolves horizontal movement and axis 1 vertical. Returns true only when it has moved
     * prevX or prevY to a tile boundary (tiles are 16 pixels).
     */
    public final boolean tryMove(final int axis) {
        if (axis == 0) {
            if (this.ignoreWalls) {
                return false;
            }
            final int reach = ResourceLoader.bodySizes[this.picture][this.actionState << 1] + ResourceLoader.bodyOffsetsX[this.picture][this.actionState << 1];
            if (this.velocityX > 0) {
                final int topRow = this.getAnchorPos(2)[1];
                final int bottomRow = this.getAnchorPos(3)[1];
                final int toColumn = this.game.toTileX(this.prevX + reach);
                for (int column = this.game.toTileX(this.posX + reach); column <= toColumn; ++column) {
                    for (int row = topRow; row <= bottomRow; ++row) {
                        // The first tile that isWall accepts sets the stop point. For example,
                        // column 7 with reach 12 gives prevX 112 - 12 = 100. Moving left, column 3
                        // gives 64 + 12 = 76.
                        if (isWall(this.game.getTile(column, row), this)) {
                            this.prevX = column * 16 - reach;
                            return true;
                        }
                    }
                }
                return false;
            }
            if (this.velocityX < 0) {
                final int topRow = this.getAnchorPos(0)[1];
                final int bottomRow = this.getAnchorPos(1)[1];
                final int toColumn = this.game.toTileX(this.prevX - reach);
                for (int column = this.game.toTileX(this.posX - reach); column >= toColumn; --column) {
                    for (int row = topRow; row <= bottomRow; ++row) {
                        if (isWall(this.game.getTile(column, row), this)) {
                            this.prevX = (column + 1) * 16 + reach;
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        else {
            if (axis == 1) {
                if (this.velocityY >= 0) {
                    final int[] foot = this.getAnchorPos(5);
                    int lastRow = foot[1] + 1;
                    final int firstRow = this.game.toTileY(this.posY);
                    final int column = foot[0];
                    if (this.velocityY >= 20) {
                        lastRow = foot[1] + 1;
                    }
                    // Scans from the row of posY down to the row below the old foot row. On a hit
                    // the feet go to the top of that row. A PlayerActor stops there only while
                    // comboTimer is 0 and records landedY. Otherwise it reports no hit.
                    for (int row = firstRow; row <= lastRow; ++row) {
                        if (isBlocked(this.game.getTile(column, row), this.velocityY)) {
                            if (this instanceof PlayerActor) {
                                if (PlayerActor.comboTimer == 0) {
                                    this.prevY = row * 16;
                                    PlayerActor.landedY = this.prevY;
                                    return true;
                                }
                                return false;
                            }
                            this.prevY = row * 16;
                            return true;
                        }
                    }
                    return false;
                }
                final int[] head = this.getAnchorPos(6);
                final byte bodyHeight = ResourceLoader.bodySizes[this.picture][(this.actionState << 1) + 1];
                final int lastRow = head[1];
                final int headRow = this.game.toTileY(this.posY - bodyHeight);
                // On a hit while rising, the head goes to the bottom of the blocking row. For
                // example, row 4 with height 30 gives prevY 80 + 30 = 110.
                for (int column = head[0], row = headRow + 1; row >= lastRow; --row) {
                    if (isBlocked(this.game.getTile(column, row), this.velocityY)) {
                        this.prevY = (row + 1) * 16 + ResourceLoader.bodySizes[this.picture][this.actionState * 2 + 1];
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }
    
    /**
     * grip must not be null. The Bonus gets this actor as its owner.
     */
    public final void setGrip(final Bonus grip) {
        this.grip = grip;
        this.grip.owner = this;
    }
    
    /**
     * Requires a current grip. The owner link is cleared before the reference is dropped.
     */
    public final void releaseGrip() {
        this.grip.owner = null;
        this.grip = null;
    }
    
    public final boolean isGripped() {
        if (this.grip != null) {
            return true;
        }
        return false;
    }
    
    /**
     * An even flag reads bit 0 and an odd flag reads bit 1. Bit 0 equal to 1 means drawn
     * unmirrored.
     */
    public final byte getFacing(final byte flag) {
        if ((flag & 0x1) == 0x0) {
            return (byte)(this.flags & 0x1);
        }
        return (byte)(this.flags >>> 1 & 0x1);
    }
    
    /**
     * value must be 0 or 1. On the bit 0 path it is ORed unshifted, so a 2 would also set bit 1.
     * For the player, every call triggers mirrorScroll, even when the bit is unchanged.
     */
    public final void setFlag(final byte flag, final byte value) {
        if ((flag & 0x1) == 0x0) {
            this.flags &= 0x2;
            this.flags |= value;
        }
        else {
            this.flags &= 0x1;
            this.flags |= value << 1;
        }
        if (this.equals(this.game.player)) {
            this.game.mirrorScroll();
        }
    }
    
    /**
     * Checks only the single tile column at the right or left edge. For kind 18 moving right,
     * forceStop is set true on a hit and false for every row checked without one. Kind 18 moving
     * left needs no facing match, while other kinds do.
     */
    public final boolean stopAtWall() {
        final int reach = ResourceLoader.bodySizes[this.picture][this.actionState << 1] + ResourceLoader.bodyOffsetsX[this.picture][this.actionState << 1];
        if (this.actorKind == 18) {
            final int rightTop = this.getAnchorPos(2)[1];
            final int rightBottom = this.getAnchorPos(3)[1];
            final int rightColumn = this.getAnchorPos(2)[0];
            if (this.velocityX > 0 && this.getFacing((byte)0) == 1) {
                for (int row = rightTop; row <= rightBottom; ++row) {
                    if (isWall(this.game.getTile(rightColumn, row), this)) {
                        this.prevX = rightColumn * 16 - reach;
                        GameCanvas.forceStop = true;
                        return true;
                    }
                    GameCanvas.forceStop = false;
                }
            }
            if (this.velocityX < 0) {
                final int leftTop = this.getAnchorPos(0)[1];
                final int leftBottom = this.getAnchorPos(1)[1];
                final int leftColumn = this.getAnchorPos(0)[0];
                for (int row = leftTop; row <= leftBottom; ++row) {
                    if (isWall(this.game.getTile(leftColumn, row), this)) {
                        this.prevX = (leftColumn + 1) * 16 + reach;
                        return true;
                    }
                }
                return false;
            }
        }
        else {
            final int rightTop = this.getAnchorPos(2)[1];
            final int rightBottom = this.getAnchorPos(3)[1];
            final int rightColumn = this.getAnchorPos(2)[0];
            if (this.velocityX > 0 && this.getFacing((byte)0) == 1) {
                for (int row = rightTop; row <= rightBottom; ++row) {
                    if (isWall(this.game.getTile(rightColumn, row), this)) {
                        this.prevX = rightColumn * 16 - reach;
                        return true;
                    }
                }
            }
            if (this.velocityX < 0 && this.getFacing((byte)0) == 0) {
                final int leftTop = this.getAnchorPos(0)[1];
                final int leftBottom = this.getAnchorPos(1)[1];
                final int leftColumn = this.getAnchorPos(0)[0];
                for (int row = leftTop; row <= leftBottom; ++row) {
                    if (isWall(this.game.getTile(leftColumn, row), this)) {
                        this.prevX = (leftColumn + 1) * 16 + reach;
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }
    
    public final int applyFacing(final int value) {
        final int abs = Math.abs(value);
        if (this.getFacing((byte)0) == 1) {
            return abs;
        }
        return -abs;
    }
    
    public final int negateAbs(final int value) {
        return -Math.abs(value);
    }
    
    /**
     * Speed grows by accel each step until the total distance travelled reaches distance. The
     * negated final speed is returned, and stepCount grows by 2 per step. For example, accel 2 and
     * distance 10 give distances 2, 6, 12, return -6 and set stepCount 6. If distance is 0 or less,
     * the result is 0. If accel is 0 or less and distance is positive, the loop never ends.
     */
    public int computeJumpVelocity(final int accel, final int distance) {
        int travelled = 0;
        int velocity = 0;
        this.stepCount = 0;
        while (travelled < distance) {
            velocity += accel;
            travelled += velocity;
            this.stepCount += 2;
        }
        return -velocity;
    }
    
    public void setJumpPower(final int jumpPower) {
        this.jumpPower = jumpPower;
    }
    
    public int getJumpPower() {
        return this.jumpPower;
    }
    
    /**
     * action is cut to a byte, so values outside -128..127 wrap. onFrame runs at once, without
     * waiting for checkTrigger.
     */
    public final void setAction(final int action) {
        this.scriptStep = -1;
        this.scriptIndex = (byte)action;
        this.onFrame();
    }
    
    public final boolean hasContactObject() {
        if (this.contactObject != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Only the effect whose index equals barIndex counts, and only if its kind is 12 or 17. Sides
     * 0 to 3 test left, right, top and bottom. That effect spans getBottom() - getHeight() to getBottom()
     * vertically.
     */
    public final boolean isBlockedAt(final byte side) {
        final byte bodyWidth = ResourceLoader.bodySizes[this.picture][this.actionState << 1];
        final byte bodyHeight = ResourceLoader.bodySizes[this.picture][(this.actionState << 1) + 1];
        if (this.game.mapMechanisms != null) {
            for (int i = 0; i < this.game.mapMechanisms.length; ++i) {
                if ((this.game.mapMechanisms[i].getKind() == 12 || this.game.mapMechanisms[i].getKind() == 17) && i == this.barIndex) {
                    switch (side) {
                        case 0: {
                            if (this.frameStartX - bodyWidth <= this.game.mapMechanisms[i].getLeft()) {
                                return true;
                            }
                            break;
                        }
                        case 1: {
                            if (this.frameStartX + bodyWidth > this.game.mapMechanisms[i].getLeft() + this.game.mapMechanisms[i].getWidth()) {
                                return true;
                            }
                            break;
                        }
                        case 2: {
                            if (this.frameStartY - bodyHeight <= this.game.mapMechanisms[i].getBottom() - this.game.mapMechanisms[i].getHeight()) {
                                return true;
                            }
                            break;
                        }
                        case 3: {
                            if (this.frameStartY - bodyHeight >= this.game.mapMechanisms[i].getBottom()) {
                                return true;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }
}
