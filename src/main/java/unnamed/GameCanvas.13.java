package unnamed;

import act_02.Twin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas. It owns the level arrays and the actor and object pools, resolves hits and
 * map-object contact, and drives the frame loop in run().
 */
public final class GameCanvas extends Canvas implements Runnable {
   public static int currentScene;
   /**
    * Replaced by activateEntry with the bounds of the last object it activated.
    */
   private int[] hitBox = new int[4];
   private int shakeTimer;
   private int fadeAlpha;
   public short[] tileMap;
   public short mapRows;
   public short mapCols;
   private byte lastParam;
   public static byte difficulty;
   public byte[] enemyFlags;
   public byte lastAction = -1;
   public static byte gameState = -1;
   public byte entryIndex = -1;
   public byte appState;
   private boolean isBusy = false;
   private boolean keyHeld = true;
   public boolean alwaysRepaint = true;
   public Actor[] actors;
   public Actor player;
   public PlayerActor gameData;
   public Boss[] items;
   public Npc[] npcs;
   public ResourceLoader soundPlayer;
   /**
    * Fixed-size pools. clearMarkers expects every particles slot to be filled before it runs.
    */
   public Effect[] effects = new Effect[20];
   public Bullet[] particles = new Bullet[40];
   public Bonus[] doors;
   public Bonus[] decorLayers;
   public Effect2[] effects2;
   public Item[] blocks = new Item[20];
   public Item[] inventory;
   public Image[] uiImages2 = new Image[18];
   public boolean blockedExit;
   public static byte[] flagBits;
   public boolean bossActive;
   public boolean hasDirection;
   public int pushDir;
   public int exitCode;

   // True in the stages that show boss health bars.
   public static final boolean isSpecialState() {
      // The array is rebuilt on every call, so this check allocates each frame it runs.
      byte[] bossStages = new byte[]{10, 19, 31, 35, 47};

      for(int index = 0; index < bossStages.length; ++index) {
         if (bossStages[index] == gameState) {
            return true;
         }
      }

      return false;
   }


   /**
    * Draws one vertical health bar per live boss. The last actors slot is never checked.
    */
   private void drawBlood(Graphics g) {
      int debugStep = 0;

      try {
         debugStep = 1;
         if (isSpecialState()) {
            for(int index = 0; index < this.actors.length - 1; ++index) {
               if (this.actors[index] instanceof Boss && this.actors[index].properties[0].value > 0) {
                  ImageDraw.resetClip(g);
                  debugStep = 2;
                  if (gameState == 23 && index == 1) {
                     return;
                  }

                  // Anchor 20 is Graphics.TOP | Graphics.LEFT. Each further boss slot moves the
                  // bar down 30 pixels.
                  g.drawRegion(this.uiImages2[15], 10, 0, 16, 180, 0, 224, 64 + index * 30, 20);
                  debugStep = 3;
                  // The fill scales to 144 pixels and is aligned to the bottom of the bar. For
                  // example, value 50 of max 100 gives 50*144/100 = 72, drawn at y = 81 + index*30
                  // + 72. Multiplying before dividing keeps the integer result accurate.
                  g.drawRegion(this.uiImages2[15], 0, 0, 10, this.actors[index].properties[0].value * 144 / this.actors[index].properties[0].max, 0, 227, 81 + index * 30 + 144 - this.actors[index].properties[0].value * 144 / this.actors[index].properties[0].max, 20);
               }
            }
         }


      }catch (Exception ex) {
         System.out.println(new StringBuffer("drawBlood error  ").append(ex).append(",debug ").append(debugStep).toString());
      }
   }


   /**
    * Division truncates toward zero, so negative coordinates are pushed one cell lower to keep
    * them off cell 0. For example, -5 gives 0-1 = -1 and -17 gives -1-1 = -2.
    */
   public final int toTileX(int x) {
      if (x < 0) {
         return x / 16 - 1;
      } else {
         return x / 16;
      }
   }

   public final int toTileY(int y) {
      if (y < 0) {
         return y / 16 - 1;
      } else {
         return y / 16;
      }
   }

   public final int absValue(int value) {
      return Math.abs(value);
   }

   // Attribute of the tile at the given cell; 1000 above the map, 0 outside it.
   public final int getTile(int column, int row) {
      // Stage 55 lets rows above the map fall through to the bounds check, so they read as 0
      // instead of 1000.
      if (gameState != 55 && row < 0) {
         return 1000;
      } else if (column >= 0 && column < this.mapCols && row >= 0 && row < this.mapRows) {
         // The map is row-major, and the sign of a tile value is ignored for the lookup.
         short tile = this.tileMap[row * this.mapCols + column];
         // enemyFlags holds two bytes per tile id, starting at id 1, and the attribute is the odd
         // byte. For example, tile -3 reads index (3-1)*2+1 = 5.
         return this.enemyFlags[(this.absValue(tile) - 1) * 2 + 1];
      } else {
         return 0;
      }
   }

   public final boolean attackEnemy(int[] box) {
      boolean hit = false;
      int debugStep = 0;

      try {
         debugStep = 4;
         if (this.actors != null) {
            for(int index = 0; index < this.actors.length; ++index) {
               // Every overlapping boss that can move is attacked, not just the first one. Any hit
               // disables the player.
               if (this.actors[index] != null && Sprite.intersects(this.actors[index].getBorder(true), box) && this.actors[index] instanceof Boss && this.actors[index].visible && ((Boss)this.actors[index]).canMove()) {
                  hit = true;
                  this.player.disabled = true;
                  ((Boss)this.actors[index]).attack();
               }
            }
         }

         // Items are only tested once route data is loaded.
         if (ResourceLoader.trackRoutes != null && this.items != null) {
            for(int index = 0; index < this.items.length; ++index) {
               if (this.items[index] != null && this.items[index].visible && Sprite.intersects(this.items[index].getBorder(true), box) && this.items[index].canMove()) {
                  hit = true;
                  this.player.disabled = true;
                  this.items[index].attack();
               }
            }
         }

         debugStep = 6;
         return hit;
      } catch (Exception ex) {
         System.out.println(new StringBuffer("attackEnemy error  = ").append(ex).append(" debug = ").append(debugStep).toString());
         // An exception returns false, even if a hit was already applied earlier in the call.
         return false;
      }
   }

   public final void attackPlayer(int[] box, int damage) {
      if (this.player.canInteract() && Sprite.intersects(this.player.getBorder(true), box)) {
         this.gameData.onHit(damage);
      }

   }

   public final void attackNpc(int[] box, int damage) {
      int debugStep = 0;

      try {
         if (this.npcs != null) {
            for(int index = 0; index < this.npcs.length; ++index) {
               debugStep = 1;
               // Every npcs slot must be non-null. An exception stops the loop, so the remaining
               // npcs are not hurt.
               if (this.npcs[index].actionState != 3 && this.npcs[index].active) {
                  debugStep = 2;
                  if (Sprite.intersects(this.npcs[index].getBorder(true), box)) {
                     debugStep = 3;
                     this.npcs[index].hurt(damage);
                  }
               }
            }
         }

      } catch (Exception ex) {
         System.out.println(new StringBuffer("  attackNpc er  = ").append(ex).append("     ,  debug = ").append(debugStep).toString());
      }
   }

   public final void activateHero(int[] box) {
      if (this.player.canInteract() && Sprite.intersects(this.player.getBorder(true), box)) {
         this.player.setState((byte)26);
      }

   }

   public final void setStage(byte stage, byte mode) {
      // The mode value is passed as both arguments. The stage number only selects the sound data.
      this.setState(mode, mode);
      this.soundPlayer.startLoading(stage);
      this.lastParam = stage;
   }

   public final void checkExits(int[] box) {
      // Exits only work in screen modes 0 and 4.
      if ((this.appState == 0 || this.appState == 4) && ResourceLoader.objectMapA != null) {
         for(int index = 0; index < ResourceLoader.objectMapA.length; ++index) {
            int[] exitBox = new int[4];

            // Each objectMapA row holds the exit box in entries 0 to 3, the target game state in 4
            // and the target mode in 5.
            for(int corner = 0; corner < 4; ++corner) {
               exitBox[corner] = ResourceLoader.objectMapA[index][corner];
            }

            if (Sprite.intersects(box, exitBox)) {
                 // In state 0 an exit only flags the boss area. Scene 16 also switches to mode 24
                 // and records progress in flagBits.
                 if (gameState == 0) {
                    this.bossActive = true;
                    if (currentScene == 16) {
                       this.setMode((byte)24);
                       flagBits[2] = 2;
                       return;
                    }
                 } else {

                    // These stages keep their exits shut until the BattleScreen progress counters
                    // reach the listed values.
                    if ((gameState == 13 && BattleScreen.herbCount < 1) || (gameState == 14 && BattleScreen.herbCount < 2) || (gameState == 24 && BattleScreen.boxCount < 1) || (gameState == 26 && BattleScreen.boxCount < 2)) {
                       this.blockedExit = true;
                       return;
                    }

                    if (gameState == 27 || gameState == 39 || gameState == 43) {
                       BattleScreen.exitTriggered = true;
                       return;
                    }


                    gameState = this.lastAction = (byte)ResourceLoader.objectMapA[index][4];
                    this.entryIndex = (byte)ResourceLoader.objectMapA[index][5];
                    // Clears the standing object, so a stale object does not carry over into the
                    // new state.
                    this.player.item = null;
                 }

               // Only the first exit that intersects is handled.
               return;
            }

            // The flag is cleared for every exit that is not touched, so it stays false when
            // nothing intersects.
            this.bossActive = false;
         }
      }

   }

   public final void checkSwitches(int[] box) {
      if (this.effects2 != null) {
         for(int index = 0; index < this.effects2.length; ++index) {
            // Every effects2 slot must be non-null. player.item records the object the player is
            // currently on and is cleared once the player leaves it.
            if (this.effects2[index].isEnabled()) {
               if (Sprite.intersects(this.effects2[index].getBounds(), box)) {
                  switch(this.effects2[index].getType()) {
                  case 7:
                     if (this.effects2[index].getParam() != 0 && this.player.lockState == 0) {
                        this.gameData.onHit(this.effects2[index].damage);
                     }
                     break;
                  case 8:
                     if (this.player.item == null) {
                        this.player.item = this.effects2[index];
                     }

                     this.player.collideWall(this.effects2[index].getX(), this.effects2[index].getY(), this.effects2[index].getWidth(), this.effects2[index].getHeight(), this.effects2[index].getParam());
                     break;
                  case 9:
                     if (this.player.item == null) {
                        this.player.item = this.effects2[index];
                     }

                     this.player.collideWall(this.effects2[index].getX(), this.effects2[index].getY(), this.effects2[index].getWidth(), this.effects2[index].getHeight(), this.effects2[index].getParam());
                     break;
                  case 10:
                  case 13:
                     break;
                  case 11:
                  // Type 11 and any unlisted type damage an unlocked player.
                  default:
                     if (this.player.lockState == 0) {
                        this.gameData.onHit(this.effects2[index].damage);
                     }
                     break;
                  case 12:
                     if (this.gameData.lockState != 0 || this.effects2[index].getSubType() == 12 || this.effects2[index].getSubType() == 14) {
                        if (!this.hasDirection && this.effects2[index].getSubType() == 12) {
                           // Per state, drawBytesA keeps a pair of bytes for each picture row,
                           // and this reads the second byte. For example, state 5 reads index 11.
                           byte offset = ResourceLoader.drawBytesA[this.player.picture][1 + (this.player.actionState << 1)];
                           if (this.gameData.actionState == 4) {
                              this.gameData.prevY = this.gameData.posY = this.effects2[index].getY() + offset;
                           } else if (this.gameData.actionState == 5 || this.gameData.actionState == 12) {
                              this.gameData.prevY = this.gameData.posY = this.effects2[index].getY() + offset + 3;
                           }

                           if (this.gameData.actionState == 4 || this.gameData.actionState == 5 || this.gameData.actionState == 12 || this.gameData.actionState == 21) {
                              // Set once the position has been snapped, so the following frames do
                              // not snap the player again.
                              this.hasDirection = true;
                           }
                        } else if (this.effects2[index].getSubType() == 14) {
                           gameState = 0;
                           this.setStage((byte)0, (byte)15);
                        }
                     } else {
                        this.gameData.onHit(this.effects2[index].damage);
                     }
                     break;
                  case 14:
                     // With flags 0 the player is tied to the previous object in the list instead,
                     // which assumes neighbouring entries belong together.
                     if (this.player.flags == 1) {
                        if (this.player.item == null) {
                           this.player.item = this.effects2[index];
                        }
                     } else if (this.player.flags == 0 && index > 0) {
                        this.player.item = this.effects2[index - 1];
                     }

                     if (gameState == 0) {
                        this.player.collideTop(this.effects2[index].getX(), this.effects2[index].getY(), this.effects2[index].getWidth(), this.effects2[index].getHeight(), this.effects2[index].getParam());
                     } else {
                        this.player.collideCeiling(this.effects2[index].getX(), this.effects2[index].getY(), this.effects2[index].getWidth(), this.effects2[index].getHeight(), this.effects2[index].getParam());
                     }

                     if (this.player.lockState == 0) {
                        this.gameData.onHit(this.effects2[index].damage);
                     }
                     break;
                  case 15:
                     this.player.item = this.effects2[index];
                     // A param of 45 or more selects directions 2 and 3, and facing selects the
                     // side within each pair.
                     if (this.effects2[index].getParam() >= 45) {
                        if (this.gameData.getFacing((byte)0) == 0) {
                           this.pushDir = 2;
                        } else {
                           this.pushDir = 3;
                        }
                     } else if (this.gameData.getFacing((byte)0) == 1) {
                        this.pushDir = 0;
                     } else {
                        this.pushDir = 1;
                     }

                     byte offset = ResourceLoader.drawBytesA[this.player.picture][1 + (this.player.actionState << 1)];
                     int distance = 0;
                     // The player is placed on a 45-degree line across the object's box. For
                     // example, with an object at (100, 200) and the player at x 110, direction 0
                     // gives y = 200 + 10 + offset.
                     switch(this.pushDir) {
                     case 0:
                        distance = this.gameData.posX - this.effects2[index].getX();
                        this.gameData.prevY = this.gameData.posY = this.effects2[index].getY() + distance + offset;
                        break;
                     case 1:
                        distance = this.effects2[index].getX() + this.effects2[index].getWidth() - this.gameData.posX;
                        this.gameData.prevY = this.gameData.posY = this.effects2[index].getY() + this.effects2[index].getHeight() - distance + offset;
                        break;
                     case 2:
                        distance = this.effects2[index].getX() + this.effects2[index].getWidth() - this.gameData.posX;
                        this.gameData.prevY = this.gameData.posY = this.effects2[index].getY() + distance + offset;
                        break;
                     case 3:
                        distance = this.gameData.posX - this.effects2[index].getX();
                        this.gameData.prevY = this.gameData.posY = this.effects2[index].getY() + this.effects2[index].getHeight() - distance + offset;
                     }

                     if (this.gameData.actionState == 4 || this.gameData.actionState == 5 || this.gameData.actionState == 12 || this.gameData.actionState == 1) {
                        this.gameData.setState((byte)48);
                        // Only direction 0 moves right. The other three directions all move left.
                        this.gameData.velocityX = this.pushDir == 0 ? 8 : -8;
                        this.hasDirection = true;
                     }
                     break;
                  case 17:
                     if (this.gameData.actorKind != 1) {
                        this.player.item = this.effects2[index];
                        if (!PlayerActor.rageActive && (this.gameData.actionState == 4 || this.gameData.actionState == 5 || this.gameData.actionState == 12)) {
                           this.gameData.prevX = this.gameData.posX = this.effects2[index].getX();
                           // Stored as a byte, so this only holds effects2 indices up to 127.
                           this.gameData.ownerIndex = (byte)index;
                           this.gameData.setState((byte)18);
                           this.gameData.velocityX = 0;
                           this.hasDirection = true;
                        }
                     }
                  }
               } else if (this.player.item != null && this.player.item == this.effects2[index]) {
                  this.player.item = null;
               }
            }
         }
      }

   }

   public final void checkPickups(int[] box) {
      int debugStep = 0;
      try {
      if (this.effects2 != null) {
         debugStep = 1;

         for(int index = 0; index < this.effects2.length; ++index) {
            debugStep = 2;

            if (this.effects2[index].isEnabled()) {
               debugStep = 3;

               if (Sprite.intersects(this.effects2[index].getBounds(), box)) {
                  debugStep = 4;
                  boolean triggered = false;
                  if (this.effects2[index].getType() == 10 || this.effects2[index].getType() == 13) {
                     if (this.player.actorKind == 0) {
                        // exitCode is shared by all type 10 and 13 objects. Every third touch
                        // raises the touched object's level, which is capped at 4. For example,
                        // three touches take level 0 to 1 and reset the count to 0.
                        ++this.exitCode;
                        if (this.effects2[index].getParam() != 2) {
                           Effect.spawn(this.effects2[index].getX(), this.effects2[index].getY() + this.effects2[index].getHeight() / 4, 1, 15, 1, 0, 0, 3);
                        }

                        // A cooldown of 20 is applied on every touch.
                        this.effects2[index].setCooldown(20);
                        if (this.exitCode == 3) {
                           int level = this.effects2[index].getLevel();
                           ++level;
                           this.effects2[index].setLevel(level);
                           this.exitCode = 0;
                        }

                        if (this.effects2[index].getLevel() >= 4) {
                           this.effects2[index].setLevel(4);
                        }

                        triggered = true;
                     } else if (this.effects2[index].getLockType() == 3) {
                        for(int slot = 0; slot < this.inventory.length; ++slot) {
                           if (this.inventory[slot].attributes[2] == 7 && Item.stock[0] > 0) {
                              --Item.stock[0];
                              triggered = true;
                              this.effects2[index].setUnlocked(true);
                              break;
                           }
                        }
                     }
                  }

                  debugStep = 6;
                  if (triggered) {
                     this.effects2[index].setTriggered(true);
                  }
               }
            }
         }
      }} catch (Exception ex) {
         System.out.println(new StringBuffer("checkSwitch   ex = ").append(ex).append("  bug= ").append(debugStep).toString());
      }

   }

   public final boolean tryUnlock(int[] box) {
      try {
         // Any stock is enough to enter, but only stock[0] is ever used up.
         if (this.effects2 != null && (Item.stock[0] > 0 || Item.stock[1] > 0 || Item.stock[2] > 0)) {
            for(int index = 0; index < this.effects2.length; ++index) {
               if (this.effects2[index].isEnabled() && Sprite.intersects(this.effects2[index].getBounds(), box)) {
                  for(int slot = 0; slot < this.inventory.length; ++slot) {
                     if (this.inventory[slot].attributes[2] == 7 && Item.stock[0] > 0) {
                        --Item.stock[0];
                        this.effects2[index].setUnlocked(true);
                        break;
                     }
                  }

                  // The object is triggered even when no key was used. Only the first overlapping
                  // object is handled.
                  this.effects2[index].setTriggered(true);
                  return true;
               }
            }
         }
      } catch (Exception ex) {
         System.out.println(new StringBuffer("checkSwitch   ex = ").append(ex).append("  bug= ").append(0).toString());
      }

      return false;
   }

   /**
    * Returns the first active sprite that overlaps, in array order.
    */
   public final Sprite findHit(int[] box, Sprite[] sprites) {
      if (sprites != null) {
         for(int index = 0; index < sprites.length; ++index) {
            if (sprites[index] != null && sprites[index].active && Sprite.intersects(box, sprites[index].getBounds())) {
               return sprites[index];
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public final Effect findEffect(int[] box, int kind) {
      for(int index = 0; index < this.effects.length; ++index) {
         if (this.effects[index] != null && this.effects[index].active && this.effects[index].kind == kind && Sprite.intersects(box, this.effects[index].getBounds())) {
            return this.effects[index];
         }
      }

      return null;
   }

   public final Bonus findTrigger(int[] box) {
      if (this.decorLayers != null) {
         for(int index = 0; index < this.decorLayers.length; ++index) {
            int[] bounds;
            if (this.decorLayers[index] != null && (bounds = this.decorLayers[index].getBounds()) != null && this.decorLayers[index].active && Sprite.overlaps(bounds[0], bounds[1], bounds[2], bounds[3], box)) {
               return this.decorLayers[index];
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public final void useItem(int x, int y, byte kind) {
      // Screen mode 16 turns item use off, and kind -1 is a no-op. Kind 1 activates with mode 2
      // and the other kinds with mode 1. Nothing happens when the blocks pool has no free slot.
      if (this.appState != 16) {
         if (kind != -1) {
            Item item;
            if ((item = (Item)this.findFreeActor(this.blocks)) != null && kind != 1) {
               item.activate(x, y, kind, 1);
            } else if (kind == 1 && item != null) {
               item.activate(x, y, kind, 2);
            }
         }

      }
   }


   public final void activateEntry(int kind, int index) {
      if (index != -1) {
         switch(kind) {
         case 0:
            this.effects2[index].setTriggered(!this.effects2[index].isTriggered());
            // These three fields keep the x, the bottom edge and the bounds of the object that was
            // last activated.
            this.shakeTimer = this.effects2[index].getX();
            this.fadeAlpha = this.effects2[index].getY() + this.effects2[index].getHeight();
            this.hitBox = this.effects2[index].getBounds();
            break;
         case 1:
            // This only unlocks the layer and never locks it again.
            if (this.decorLayers[index].locked) {
               this.decorLayers[index].locked = !this.decorLayers[index].locked;
            }

            this.shakeTimer = this.decorLayers[index].posX;
            this.fadeAlpha = this.decorLayers[index].posY + this.decorLayers[index].height;
            this.hitBox = this.decorLayers[index].getBounds();
            break;
         case 2:
            Bonus door;
            (door = this.doors[index]).switchState = (byte)(door.switchState == 0 ? 1 : 0);
            break;
         case 3:
         case 6:
         case 12:
         case 13:
            System.out.println(new StringBuffer("           autoId  = ").append(index).toString());
            this.effects2[index].setActivated(true);
            break;
         case 5:
            this.effects2[index].setMoveMode(5);
            break;
         case 7:
            this.effects2[index].setMoveMode(1);
            break;
         case 8:
            this.effects2[index].setActivated(true);
            this.shakeTimer = this.effects2[index].getX();
            this.fadeAlpha = this.effects2[index].getY() + this.effects2[index].getHeight();
            this.hitBox = this.effects2[index].getBounds();
            break;
         case 9:
            // The index packs the first object in its high bits and the last in its low four bits.
            int first = index >> 4;
            int last = index & 15;
            int current = first;

            // For example, index 0x35 covers objects 3 to 5 and moves them down by 300, 400 and
            // 500.
            for(int end = last; current <= end; ++current) {
               this.effects2[current].setY(this.effects2[current].getY() + current * 100);
            }
            break;
         case 10:
            // The state cycles from stateRange[0] up to stateRange[1] and then wraps back.
            if (this.decorLayers[index].state >= this.decorLayers[index].stateRange[1]) {
               this.decorLayers[index].state = this.decorLayers[index].stateRange[0];
            } else {
               ++this.decorLayers[index].state;
            }
            break;
         case 11:
            this.effects2[index].setActivated(true);
            break;
         }
      }

   }

   public final void clearMarkers() {
      for(int index = 0; index < this.particles.length; ++index) {
         this.particles[index].active = false;
      }

   }

   public final void run() {
      // A frame budget of 50 ms gives about 20 frames per second.
      int frameTime = 50;

      try {
         while(!this.isBusy) {
            long startTime = System.currentTimeMillis();
            // keyHeld starts true, so the first frame is always drawn. Once it is cleared, frames
            // are only drawn while alwaysRepaint is set or keyHeld is set again.
            if (this.keyHeld || this.alwaysRepaint) {

               this.dispatchAction();

               this.updateState();

               this.repaint();

               // The paint is forced to finish before the frame timing is measured.
               this.serviceRepaints();

               Thread.yield();
               this.keyHeld = false;
            }

            long elapsed;
            // The rest of the budget is slept off. For example, 30 ms of work sleeps 20 ms. A
            // frame that overruns still sleeps 1 ms so that other threads get to run.
            if ((elapsed = System.currentTimeMillis() - startTime) < (long)frameTime) {
               Thread.sleep((long)frameTime - elapsed);
            } else {
               Thread.sleep(1L);
            }
         }
      } catch (InterruptedException ex) {
         System.out.println(new StringBuffer("run error = ").append(ex).toString());
      }

      // The midlet is ended both when isBusy stops the loop and when the thread is interrupted.
      Twin.instance.destroyApp(true);
   }
}
