package unnamed;

import com.veldator.asniper.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameWorld {
   public static final int SIN_TABLE[] = {
      0, 17, 34, 53, 70, 89, 106, 123, 142, 159, 177, 194, 211, 229, 246, 264, 281, 299, 316, 332,
      350, 366, 382, 399, 415, 432, 448, 463, 480, 495, 510, 527, 541, 557, 572, 586, 601, 615, 629,
      644, 657, 671, 685, 697, 710, 723, 736, 748, 760, 772, 784, 795, 806, 817, 828, 838, 848, 858,
      868, 877, 886, 894, 903, 912, 919, 927, 934, 942, 949, 955, 961, 967, 973, 978, 984, 988, 993,
      997, 1001, 1004, 1007, 1010, 1013, 1015, 1017, 1019, 1020, 1021, 1022, 1022, 1024
   };

   public static final int ATAN_TABLE[] = {
      0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 22, 23,
      24, 25, 26, 27, 28, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 41, 42, 43, 44, 45, 47, 48, 49, 51,
      52, 54, 55, 57, 59, 61, 62, 64, 67, 69, 72, 75, 79, 90
   };

   public static long now;
   public long pausedDuration = 0L;
   public boolean paused;
   public boolean blinkPhase;
   public int phase = 0;
   public long pauseStart = 0L;
   public int inputFlags;
   public int drift = 0;
   public static Building boss;
   public static boolean holdsHostage;
   public int wanderStage;
   public int wanderX;
   public int wanderY;
   public int wanderPrevX;
   public int wanderPrevY;
   public int wanderTargetX;
   public int wanderTargetY;
   public int hitZone;
   public long nextShotTime;
   public long nextBlink;
   public long wanderStart;
   public long lastSpawn;
   public long hitMarkUntil;
   public long nextAirSpawn = GameWorld.now + 10000L;
   public boolean killAll = false;
   public short[][] particles = new short[60][5];
   // per effect slot, per particle: x, y (1/1024 units), dx, dy, remaining life
   public int[][][] effects = new int[2][10][5];
   public int[] effectType = new int[2];
   public boolean aimHeld;
   public int velX;
   public int velY;
   public int dirX;
   public int dirY;
   public static int cameraX;
   public static int cameraY;
   public Target shooter;
   public int enemyCount;
   public boolean escortsCleared;

   public static final int atanLookup(final int mantissa) {
      return ATAN_TABLE[Math.abs(mantissa >> 4)];
   }

   public static final int sinDeg(int angleDeg) {
      if (angleDeg < 0) {
         angleDeg = 360 + (angleDeg % 360);
      } else if (angleDeg >= 360) {
         angleDeg %= 360;
      }
      if (angleDeg > 270) {
         return -SIN_TABLE[360 - angleDeg];
      } else if (angleDeg > 180) {
         return -SIN_TABLE[angleDeg - 180];
      } else if (angleDeg > 90) {
         return SIN_TABLE[180 - angleDeg];
      }
      return SIN_TABLE[angleDeg];
   }

   public static final int cosDeg(int angleDeg) {
      return sinDeg(90 - angleDeg);
   }

   public final void pause(final long now) {
      if (!paused) {
         paused = true;
         pauseStart = now;
      }
   }

   public final void resume(final long now) {
      if (paused) {
         paused = false;
         pausedDuration += now - pauseStart;
      }
   }

   public static void refreshTargets() {
      for (int i = 0; i < GameMIDlet.targets.length; i++) {
         GameMIDlet.targets[i].refreshNode();
      }
   }

   private void retreatEnemy(Target enemy) {
      enemy.phase = 1;
      enemy.spawnTime = now;
      hitMarkUntil = 0L;
   }

   private void shoot() {
      if (now > nextShotTime) {
         GameMIDlet.playSfx(GameMIDlet.sfxFire, false);
         nextShotTime = now + 500L;
         boolean fired = false;
         for (int i = 0; i < GameMIDlet.targets.length && !fired; i++) {
            final Target b = GameMIDlet.targets[i];
            holdsHostage = b.holdsHostage;
            if (b.kind != -1 && b.state == 0) {
               hitZone = b.pickAt(GameMIDlet.aimX, GameMIDlet.aimY);
               int damage = 1;
               Animation impact = GameMIDlet.impactAnim;
               int points = 0;
               boolean kill = true;
               switch (hitZone) {
                  case 2:
                     points = 500;
                     damage = 2;
                     if (b.kind < 50) {
                        impact.offsetX = 14;
                        impact.offsetY = 170;
                        hitMarkUntil = now + 1500L;
                        GameMIDlet.statusUntil = now + 2000L;
                        GameMIDlet.statusText = GameMIDlet.textLines[16];
                     }
                     break;
                  case 3:
                     if (b.phase == 2 && !GameMIDlet.bonusActive) {
                        retreatEnemy(b);
                        damage = 0;
                        kill = false;
                     } else {
                        points = 100;
                        impact.offsetX = 5;
                        impact.offsetY = 175;
                        hitMarkUntil = now + 1500L;
                        b.phase = 0;
                     }
                     break;
                  case 4:
                     if (b.phase == 2 && !GameMIDlet.bonusActive) {
                        retreatEnemy(b);
                        damage = 0;
                        kill = false;
                     } else {
                        points = 100;
                        impact.offsetX = 19;
                        impact.offsetY = 175;
                        hitMarkUntil = now + 1500L;
                        b.phase = 0;
                     }
                     break;
                  case 5:
                     if (b.phase == 2 && !GameMIDlet.bonusActive) {
                        retreatEnemy(b);
                        damage = 0;
                        kill = false;
                     } else {
                        points = 100;
                        impact.offsetX = 12;
                        impact.offsetY = 174;
                        hitMarkUntil = now + 1500L;
                        b.phase = 0;
                     }
                     break;
                  default:
                     hitMarkUntil = 0L;
                     break;
               }
               if (hitZone != -1) {
                  fired = true;
                  if (hitZone > 6 || b.kind == 3) {
                     GameMIDlet.statusUntil = now + 2000L;
                     GameMIDlet.statusText = GameMIDlet.textLines[37];
                     if (b.kind != 3) {
                        b.setState(3);
                        b.holdsHostage = false;
                     } else {
                        b.setState(1);
                     }
                     GameMIDlet.playSfx(GameMIDlet.sfxHScream, false);
                  } else if (hitZone != 1 || b.kind >= 50) {
                     b.health -= damage;
                     if (kill) {
                        b.setState(1);
                        if (b.kind >= 50) {
                           --enemyCount;
                        }
                     }
                     if (b.kind < 50) {
                        if (b.health <= 0) {
                           b.anim.state = 1;
                        }
                        GameMIDlet.score += points;
                        GameMIDlet.slotPoints[i] = points;
                     }
                     if (b.kind >= 50) {
                        spawnEffect(GameMIDlet.aimX, GameMIDlet.aimY, 2);
                     }
                  }
               }
            }
         }
         if (!fired && GameMIDlet.specialTarget.kind != -1
               && GameMIDlet.specialTarget.pickAt(GameMIDlet.aimX, GameMIDlet.aimY) != -1) {
            fired = true;
            int effectType = 0;
            switch (GameMIDlet.specialTarget.kind) {
               case 10:
                  GameMIDlet.statusText = GameMIDlet.textLines[23];
                  GameMIDlet.bonusPending = true;
                  break;
               case 11:
                  GameMIDlet.zoom = 1024;
                  effectType = 5;
                  GameMIDlet.setupViewport();
                  centerBoss();
                  refreshTargets();
                  updateView();
                  GameMIDlet.bonusUntil = now + 1500L;
                  GameMIDlet.startTime = now + 1500L;
                  phase = 20;
                  GameMIDlet.playSfx(GameMIDlet.sfxThunder, false);
                  GameMIDlet.statusText = GameMIDlet.textLines[24];
                  break;
               case 12:
                  GameMIDlet.statusText = GameMIDlet.textLines[25];
                  GameMIDlet.bonusUntil = now + 15000L;
                  GameMIDlet.bonusActive = true;
                  break;
               case 13:
                  GameMIDlet.statusText = GameMIDlet.textLines[26];
                  if (!GameMIDlet.cheatMode && GameMIDlet.lifeCount < 9) {
                     ++GameMIDlet.lifeCount;
                  }
                  break;
               default:
                  break;
            }
            GameMIDlet.popupImage = GameMIDlet.specialTarget.anim.frames[1];
            GameMIDlet.statusUntil = now + 2000L;
            GameMIDlet.specialTarget.setState(5);
            if (effectType == 5) {
               spawnEffect(GameMIDlet.aimX, GameMIDlet.aimY, effectType);
            }
            GameMIDlet.popupStart = now;
            GameMIDlet.popupX = GameMIDlet.specialTarget.node.screenX;
            GameMIDlet.popupY = GameMIDlet.specialTarget.node.screenY;
            GameMIDlet.popupEndX = -20;
            GameMIDlet.popupEndY = 10;
         }
         for (int i = 0; i < GameMIDlet.levelObjects.length && !fired; ++i) {
            if (GameMIDlet.levelObjects[i].visible) {
               if (GameMIDlet.levelObjects[i].overlaps(GameMIDlet.aimX, GameMIDlet.aimY, 0, 0)) {
                  if (GameMIDlet.levelObjects[i].hitId == 1) {
                     GameMIDlet.levelObjects[i].addBulletHole();
                  }
                  fired = true;
                  spawnEffect(GameMIDlet.aimX, GameMIDlet.aimY, 3);
               }
            }
         }
         dirY = -1;
         velY = 500;
      }
   }

   private static int decay(int value) {
      int result = value;
      if (result > 0) {
         result -= 300;
      }
      if (result < 0) {
         result = 0;
      }
      return result;
   }

   public final void reset() {
      shooter = null;
      GameMIDlet.bonusUntil = 0L;
      GameMIDlet.popupStart = 0L;
      GameMIDlet.popupImage = null;
      GameMIDlet.bonusPending = false;
      GameMIDlet.bonusActive = false;
      advanceSection();
      GameMIDlet.aimY = GameMIDlet.sectionY + GameView.centerY;
      GameMIDlet.aimX = GameMIDlet.sectionX + GameView.centerX;
      updateView();
      collectBuildings();
   }

   private void centerBoss() {
      if (boss != null) {
         if (phase == 0 || phase == 13) {
            if (GameMIDlet.zoom == 1024) {
               int w = boss.image.getWidth();
               w -= boss.altImage.getWidth() >> 2;
               w >>= 1;
               boss.worldX -= w;
               w = boss.image.getHeight();
               w -= boss.altImage.getHeight() >> 2;
               w >>= 1;
               boss.worldY -= w;
            } else if (GameMIDlet.zoom == 4096) {
               int w = boss.image.getWidth();
               w -= boss.altImage.getWidth() >> 2;
               w >>= 1;
               boss.worldX += w;
               w = boss.image.getHeight();
               w -= boss.altImage.getHeight() >> 2;
               w >>= 1;
               boss.worldY += w;
            }
         }
      }
   }

   private boolean zoomOut(int nextPhase) {
      boolean result = false;
      if (GameMIDlet.zoom >= 4096) {
         GameMIDlet.rifleAnim.setSequence(1);
         GameMIDlet.startTime = now + GameMIDlet.rifleAnim.totalDuration;
         GameMIDlet.phaseAfterZoom = nextPhase;
         phase = 13;
         GameMIDlet.zoom = 1024;
         GameMIDlet.setupViewport();
         centerBoss();
         refreshTargets();
         GameMIDlet.savedAimY = cameraY + GameView.centerY;
         updateView();
         result = true;
      }
      return result;
   }

   private boolean zoomIn(int nextPhase) {
      boolean result = false;
      if (GameMIDlet.zoom < 4096) {
         GameMIDlet.zoom = 1024;
         GameMIDlet.rifleAnim.setSequence(0);
         GameMIDlet.startTime = now + GameMIDlet.rifleAnim.totalDuration;
         GameMIDlet.phaseAfterZoom = nextPhase;
         phase = 11;
         result = true;
      }
      return result;
   }

   private void moveUp(int factor) {
      dirY = -1;
      velY = 2100 / factor;
   }

   private void moveDown(int factor) {
      dirY = 1;
      velY = 2100 / factor;
   }

   private void moveRight(int factor) {
      dirX = 1;
      velX = 2100 / factor;
   }

   private void moveLeft(int factor) {
      dirX = -1;
      velX = 2100 / factor;
   }

   public static final int SPEED_STEPS[] = {15, 45, 25};

   private void applyInput() {
      velX = decay(velX);
      velY = decay(velY);
      for (int flag = 1; flag <= 512; flag <<= 1) {
         if ((inputFlags & flag) != 0) {
            int factor = (GameMIDlet.zoom >> 10);
            if (factor <= 0) {
               factor = 1;
            }
            switch (flag) {
               default:
                  break;
               case 1:
                  moveUp(factor);
                  break;
               case 2:
                  moveRight(factor);
                  break;
               case 4:
                  moveDown(factor);
                  break;
               case 8:
                  moveLeft(factor);
                  break;
               case 256:
                  if (!zoomIn(0)) {
                     zoomOut(0);
                  }
                  break;
               case 16:
                  if (GameMIDlet.roundsLeft > 0 && GameMIDlet.zoom >= 4096) {
                     GameMIDlet.bulletAnim.restartTimer();
                     shoot();
                     if (!GameMIDlet.cheatMode) {
                        --GameMIDlet.roundsLeft;
                     }
                     inputFlags &= ~16;
                  } else {
                     zoomIn(0);
                  }
                  break;
               case 512:
                  GameMIDlet.roundsLeft = 6;
                  if (GameMIDlet.zoom == 4096) {
                     GameMIDlet.zoom = 1024;
                     GameMIDlet.setupViewport();
                     refreshTargets();
                     centerBoss();
                  }
                  GameMIDlet.setupViewport();
                  refreshTargets();
                  updateView();
                  updateTargets();
                  if (phase == 0 && now <= GameMIDlet.startTime + 300L || zoomOut(1)) {
                     break;
                  }
                  GameMIDlet.savedAimY = cameraY + GameView.centerY;
                  GameMIDlet.savedAimX = GameMIDlet.aimY;
                  GameMIDlet.startTime = now;
                  phase = 1;
                  break;
               case 128:
                  if (GameMIDlet.cheatMode) {
                     killAll = true;
                  }
                  break;
            }
         }
      }
   }

   private void moveAim() {
      GameMIDlet.fracX += velX * dirX;
      GameMIDlet.fracY += velY * dirY;
      int offsetX = 0;
      int offsetY = 0;
      if (GameMIDlet.fracX < 0) {
         offsetX = GameMIDlet.fracX / 1024;
      } else {
         offsetX = GameMIDlet.fracX >> 10;
      }
      if (GameMIDlet.fracY < 0) {
         offsetY = GameMIDlet.fracY / 1024;
      } else {
         offsetY = GameMIDlet.fracY >> 10;
      }
      if (offsetX != 0) {
         int x = GameMIDlet.aimX + offsetX;
         int maxX = GameMIDlet.sectionX + GameView.viewWidth;
         x = maxX <= x ? maxX : x < GameMIDlet.sectionX ? GameMIDlet.sectionX : x;
         GameMIDlet.aimX = x;
         GameMIDlet.fracX %= 1024;
      }
      if (offsetY != 0) {
         int y = GameMIDlet.aimY + offsetY;
         y = y > GameView.bottomTextY ? GameView.bottomTextY
               : y < GameMIDlet.sectionY + 10 ? GameMIDlet.sectionY + 10 : y;
         GameMIDlet.aimY = y;
         GameMIDlet.fracY %= 1024;
      }
   }

   private void takeShot() {
      if (!GameMIDlet.cheatMode) {
         if (GameMIDlet.bonusPending) {
            GameMIDlet.bonusPending = false;
            GameMIDlet.popupImage = GameMIDlet.vestImage;
            GameMIDlet.popupStart = now;
            GameMIDlet.popupX = 141;
            GameMIDlet.popupY = 1;
            GameMIDlet.popupEndX = 200;
            GameMIDlet.popupEndY = 80;
            GameMIDlet.statusUntil = now + 2000L;
            GameMIDlet.statusText = GameMIDlet.textLines[22];
         } else {
            GameMIDlet.display.vibrate(300);
            startHurt();
         }
      }
   }

   private void spawnEffect(final int centerX, final int centerY, final int direction) {
      for (int i = 0; i < effects.length; ++i) {
         if (effectType[i] == 0) {
            final int[][] effect = effects[i];
            int speed = 80;
            int lifetime = 300;
            if (direction == 3) {
               speed = 40;
               lifetime = 450;
            } else if (direction == 5) {
               speed = 0;
               lifetime = 1500;
            }
            for (int p = 0; p < effect.length; ++p) {
               effect[p][0] = centerX << 10;
               effect[p][1] = centerY << 10;
               if (direction != 5) {
                  int angle = 240 + (Math.abs(GameMIDlet.random.nextInt() % 60));
                  effect[p][2] = ((cosDeg(angle) * speed * 20) >> 10);
                  effect[p][3] = ((sinDeg(angle) * speed) >> 10);
               }
               effect[p][4] = lifetime;
            }
            effectType[i] = direction;
            return;
         }
      }
   }

   private void updateEffects() {
      for (int i = 0; i < effects.length; i = i + 1) {
         final int kind = effectType[i];
         if (kind != 0) {
            boolean finished = true;
            final int[][] particles = effects[i];
            for (int p = 0; p < particles.length; ++p) {
               if (particles[p][4] > 0) {
                  particles[p][4] = particles[p][4] - 20;
                  if (particles[p][4] > 0) {
                     finished = false;
                     switch (kind) {
                        case 3:
                           int jitter = GameMIDlet.random.nextInt() % 2;
                           particles[p][0] = particles[p][0] + jitter * particles[p][2];
                           break;
                        default:
                           particles[p][3] = particles[p][3] + 20;
                           particles[p][0] = particles[p][0] + particles[p][2];
                           break;
                     }
                     if (kind != 5) {
                        particles[p][1] = particles[p][1] + particles[p][3] * 20;
                     }
                  }
               }
            }
            if (finished) {
               effectType[i] = 0;
            }
         }
      }
   }

   private static void loseScore() {
      if (!GameMIDlet.cheatMode) {
         GameMIDlet.score -= 1000;
         if (GameMIDlet.score < 0) {
            GameMIDlet.score = 0;
         }
      }
   }

   private static void placeMarker() {
      GameMIDlet.explosionAnim.offsetX = boss.screenX + Math.abs(GameMIDlet.random.nextInt() % 30);
      GameMIDlet.explosionAnim.offsetY = boss.screenY + Math.abs(GameMIDlet.random.nextInt() % 30);
      GameMIDlet.explosionAnim.restartTimer();
      GameMIDlet.startTime = now + GameMIDlet.explosionAnim.totalDuration;
   }

   private void updateTargets() {
      moveAim();
      for (int i = 0; i < GameMIDlet.targets.length; i = i + 1) {
         final Target b = GameMIDlet.targets[i];
         if (b.kind != -1) {
            b.duration -= 20L;
            int nextState = 0;
            if (killAll) {
               b.state = 1;
               b.duration = 0L;
               b.health = 0;
            }
            if (b.state == 8 && GameMIDlet.moveEnd >= now) {
               if (boss != null) {
                  b.building.step();
                  escortsCleared = false;
                  b.setState(8);
               }
            } else if (b.kind == 3) {
               if (b.duration <= 0L) {
                  if (b.state == 0) {
                     b.setState(5);
                     --GameMIDlet.enemiesActive;
                  } else if (b.state == 1) {
                     b.setState(5);
                     --GameMIDlet.enemiesActive;
                     loseScore();
                  }
                  b.barColor = 0xFF00;
               }
            } else if (b.duration > 0L) {
               if (b.state == 0) {
                  int q = 0;
                  if (b.duration < 1000L) {
                     q = 0xFF0000;
                  } else if (b.duration < 3000L) {
                     q = 0xFFFF00;
                  } else {
                     q = 0xFF00;
                  }
                  b.barColor = q;
               }
            } else {
               switch (b.state) {
                  case 0:
                     nextState = 4;
                     GameMIDlet.fireAnim.restartTimer();
                     break;
                  case 1:
                     if (b.health > 0 || b.kind >= 50) {
                        if (b.kind == 4) {
                           b.scheduleNext();
                           escortsCleared = false;
                           nextState = 8;
                        } else {
                           if (!escortsCleared) {
                              b.state = 0;
                           }
                           enemyCount = enemyCount + 1;
                        }
                     } else {
                        nextState = 5;
                        --GameMIDlet.enemiesLeft;
                        --GameMIDlet.enemiesActive;
                        if (b.kind == 4) {
                           GameMIDlet.zoom = 1024;
                           GameMIDlet.setupViewport();
                           refreshTargets();
                           updateView();
                           phase = 16;
                           GameMIDlet.moveEnd = now + 3000L;
                        } else {
                           advanceSection();
                        }
                     }
                     break;
                  case 3:
                     nextState = 0;
                     loseScore();
                     break;
                  case 4:
                     GameMIDlet.playSfx(GameMIDlet.sfxFire, false);
                     if (phase == 0 || phase == 11 || phase == 13) {
                        if (!GameMIDlet.cheatMode) {
                           shooter = b;
                        }
                        takeShot();
                     }
                     if (b.kind == 4) {
                        escortsCleared = false;
                        b.scheduleNext();
                        nextState = 8;
                     } else {
                        nextState = 0;
                     }
                     break;
                  case 8:
                     if (enemyCount == 0) {
                        escortsCleared = true;
                        nextState = 0;
                     } else {
                        nextState = 8;
                     }
                     break;
                  default:
                     break;
               }
               b.setState(nextState);
            }
         }
      }
      killAll = false;
   }

   private void drift() {
      if (GameMIDlet.zoom != 1024) {
         final int swayAngle = (int) (System.currentTimeMillis() % 7200L - 3600L) / 10;
         final int swayY = sinDeg(swayAngle);
         final int zoomFactor = GameMIDlet.zoom >> 11;
         drift = drift + ((zoomFactor * swayY) >> 4);
         if (drift > 1000 || drift < 1000) {
            GameMIDlet.aimY = GameMIDlet.aimY + (drift / 1000);
            drift = drift % 1000;
         }
      }
   }

   private boolean spawnUnit(final Building position, final int kind) {
      int slot = -1;
      boolean skipped = false;
      for (int i = 0; i < GameMIDlet.targets.length; i = i + 1) {
         if (GameMIDlet.targets[i].kind == -1) {
            if (kind != 3 || skipped) {
               slot = i;
               break;
            }
            skipped = true;
         }
      }
      if (slot == -1) {
         return false;
      }
      final Target unit = GameMIDlet.targets[slot];
      int health = 1;
      int width;
      int[] frameIds;
      switch (kind) {
         case 50:
         case 51: {
            enemyCount = enemyCount + 1;
            Image[] images = new Image[2];
            images[0] = ResourceLoader.load("helicopterSprFar.png").image;
            images[1] = ResourceLoader.load("helicopterSprNear.png").image;
            int[] cells = new int[2];
            cells[0] = 235667456;
            if (kind == 50) {
               cells[1] = 252448256;
            } else {
               cells[1] = 252452096;
            }
            GameMIDlet.unitAnims[slot].sequence = 0;
            GameMIDlet.unitAnims[slot].setup(images, kind, true, cells, new int[][]{{10}, {16777217}});
            width = Animation.readPackedInt(cells[0], 2) / 4;
            frameIds = cells;
            break;
         }
         case 52:
         case 53: {
            enemyCount = enemyCount + 1;
            Image[] images = new Image[2];
            images[0] = ResourceLoader.load("robotCanonFar.png").image;
            images[1] = ResourceLoader.load("robotCanonNear.png").image;
            int[] cells = null;
            if (kind == 52) {
               cells = new int[]{487718912, 487726336};
            } else {
               cells = new int[]{487718929, 487726343};
            }
            GameMIDlet.unitAnims[slot].sequence = 0;
            GameMIDlet.unitAnims[slot].setup(images, kind, true, cells, new int[][]{{10}, {16777217}});
            width = Animation.readPackedInt(cells[0], 2) / 4;
            frameIds = cells;
            break;
         }
         case 54:
         case 55: {
            enemyCount = enemyCount + 1;
            Image[] images = new Image[2];
            images[0] = ResourceLoader.load("tankSprFar.png").image;
            images[1] = ResourceLoader.load("tankSprNear.png").image;
            int[] cells = null;
            if (kind == 54) {
               cells = new int[]{286130176, 286134528};
            } else {
               cells = new int[]{286130189, 286134541};
            }
            GameMIDlet.unitAnims[slot].sequence = 0;
            GameMIDlet.unitAnims[slot].setup(images, kind, true, cells, new int[][]{{10}, {16777217}});
            width = Animation.readPackedInt(cells[0], 2) / 4;
            frameIds = cells;
            break;
         }
         default: {
            if (kind == 4) {
               switch (GameMIDlet.currentLevel) {
                  case 2:
                     health = 4;
                     break;
                  case 4:
                     health = 6;
                     break;
                  case 6:
                     health = 6;
                     break;
                  case 8:
                     health = 8;
                     break;
                  case 10:
                     health = 12;
                     break;
                  default:
                     break;
               }
               if (boss == null) {
                  loadMessage(GameMIDlet.currentLevel);
                  phase = 15;
               }
            }
            Animation t = null;
            if (kind == 4 && boss != null) {
               Image[] images = new Image[]{
                  GameMIDlet.objectImages[kind][0],
                  GameMIDlet.bossNearImage};
               GameMIDlet.unitAnims[slot].sequence = 0;
               t = GameMIDlet.unitAnims[slot];
               t.setup(images, kind, true, GameMIDlet.bossCells, GameMIDlet.objectSequences[kind]);
            } else {
               GameMIDlet.unitAnims[slot].sequence = 0;
               t = GameMIDlet.unitAnims[slot];
               t.setup(GameMIDlet.objectImages[kind], kind, true, GameMIDlet.objectCells[kind],
                     GameMIDlet.objectSequences[kind]);
            }
            width = Animation.readPackedInt(GameMIDlet.objectCells[kind][0], 2) / 4;
            frameIds = GameMIDlet.objectCells[kind];
            break;
         }
      }
      int height = Animation.readPackedInt(frameIds[0], 3) / 4;
      Animation t = GameMIDlet.unitAnims[slot];
      if (kind == 1) {
         width += 9;
      }
      if (!unit.configure(width, height, kind, health, t, position, 0)) {
         return false;
      }
      if (kind == 2 && GameMIDlet.random.nextInt() % 2 > 0) {
         unit.phase = 2;
      }
      if (kind == 1) {
         unit.holdsHostage = true;
      }
      unit.setState(0);
      unit.slot = slot;
      unit.anim.state = 2;
      GameMIDlet.spawnTimes[slot] = now;
      if (position.hitId < 9) {
         position.pendingSpawns -= 1;
      }
      return true;
   }

   private void startHurt() {
      GameMIDlet.hurtX = Math.abs(GameMIDlet.random.nextInt() % (GameView.bufferWidth - 36));
      GameMIDlet.hurtY = Math.abs(GameMIDlet.random.nextInt() % (GameView.bufferHeight - 39));
      phase = 3;
      GameMIDlet.startTime = now;
      GameMIDlet.savedAimY = GameMIDlet.aimY;
      velY = 0;
      velX = 0;
      GameMIDlet.playSfx(GameMIDlet.sfxScream, false);
   }

   private static void loadMessage(int stage) {
      GameMIDlet.messageLine = 0;
      int h = GameMIDlet.levelIndexOf(stage);
      GameMIDlet.messageLines = GameMIDlet.splitString(
               GameMIDlet.replaceAll(GameMIDlet.textLines[45 + h], "\\n", "\n"),
            '\n');
   }

   private void collectBuildings() {
      Vector vec = new Vector();
      for (int i = 0; i < GameMIDlet.levelObjects.length - 1; i = i + 1) {
         final Building o = GameMIDlet.levelObjects[i];
         if (o.hitId < 9 && (o.hitId != 1 || !o.updateScreenRect(cameraX, cameraY, 0, 0))) {
            o.bounds = null;
         } else {
            o.bounds = null;
            if (o.isAvailable() || o.hitId >= 9) {
               vec.addElement(o);
               if (boss == null && o.hitId >= 9) {
                  boss = o;
                  GameMIDlet.startTime = now;
                  phase = 18;
                  syncTarget();
                  loadMessage(GameMIDlet.currentLevel);
                  switch (o.hitId) {
                     case 9:
                        GameMIDlet.playSfx(GameMIDlet.musicHeli, false);
                        spawnUnit(o, 50);
                        spawnUnit(o, 51);
                        break;
                     case 10:
                        spawnUnit(o, 52);
                        spawnUnit(o, 53);
                        break;
                     case 11:
                        GameMIDlet.playSfx(GameMIDlet.musicTank, false);
                        spawnUnit(o, 54);
                        spawnUnit(o, 55);
                        break;
                     default:
                        break;
                  }
               }
            }
         }
      }

      GameMIDlet.visibleBuildings = new Building[vec.size()];
      vec.copyInto(GameMIDlet.visibleBuildings);
   }

   private void loadSection() {
      enemyCount = 0;
      escortsCleared = false;
      final short[] row = GameMIDlet.sectionData[GameMIDlet.sectionIndex];
      GameMIDlet.sectionX = row[0];
      GameMIDlet.sectionY = row[1];
      GameMIDlet.previousZoom = GameMIDlet.zoom;
      GameMIDlet.enemiesLeft = row[2];
      GameMIDlet.spawnDelay = row[4] * 1000;
      if (GameMIDlet.spawnDelay < 1000) {
         GameMIDlet.spawnDelay = 1000;
      }
      GameMIDlet.maxActive = row[5];
   }

   private void nextStage() {
      GameMIDlet.bonusPending = false;
      GameMIDlet.bonusActive = false;
      GameMIDlet.currentLevel = GameMIDlet.currentLevel + 1;
      if (GameMIDlet.currentLevel >= 11) {
         GameMIDlet.menuState = 12;
         GameMIDlet.state = GameMIDlet.MENU_STATE;
      } else if (GameMIDlet.currentLevel != 2 && GameMIDlet.currentLevel != 4 && GameMIDlet.currentLevel != 6
               && GameMIDlet.currentLevel != 8 && GameMIDlet.currentLevel != 10) {
         GameMIDlet.menuState = 10;
         GameMIDlet.state = GameMIDlet.MENU_STATE;
      }
      GameMIDlet.saveProgress();
      GameMIDlet.sectionIndex = -1;
      phase = 7;
   }

   private void advanceSection() {
      if (GameMIDlet.enemiesLeft != 0) {
         return;
      }
      for (int i = 0; i < GameMIDlet.targets.length; i = i + 1) {
         final Target b = GameMIDlet.targets[i];
         if (b.kind != -1) {
            b.setState(5);
         }
      }
      boss = null;
      GameMIDlet.roundsLeft = 6;
      GameMIDlet.sectionIndex = GameMIDlet.sectionIndex + 1;
      if (GameMIDlet.specialTarget.kind != -1) {
         GameMIDlet.specialTarget.setState(5);
      }
      GameView.sceneImage = null;
      if (GameMIDlet.sectionIndex == GameMIDlet.sectionData.length) {
         nextStage();
         return;
      }
      loadSection();
      if (GameMIDlet.sectionIndex != 0) {
         GameMIDlet.startTime = now;
         velX = 0;
         velY = 0;
         phase = 8;
      } else {
         phase = 18;
         syncTarget();
         GameMIDlet.startTime = now;
      }
   }

   private static Building pickBuilding(int kind) {
      Building selected = null;
      int attempts = 0;
      boolean rejected = true;
      while (rejected) {
         rejected = false;
         final int idx = Math.abs(GameMIDlet.random.nextInt() % GameMIDlet.visibleBuildings.length);
         selected = GameMIDlet.visibleBuildings[idx];
         if (kind == -1 && selected.hitId != 1) {
            selected = null;
            rejected = true;
         }
         if (kind == 4 && boss == null && GameMIDlet.visibleBuildings[idx].hitId != 1) {
            selected = null;
            rejected = true;
         }
         if (selected != null && selected.hitId < 9 && selected.pendingSpawns == 0) {
            selected = null;
            rejected = true;
         }
         attempts = attempts + 1;
         if (attempts >= 10) {
            rejected = false;
         }
      }
      return selected;
   }

   private void trySpawnEnemy() {
      final long delay = now - lastSpawn;
      if (delay >= GameMIDlet.spawnDelay) {
         if (GameMIDlet.enemiesLeft - GameMIDlet.enemiesActive > 0
               && GameMIDlet.enemiesActive < GameMIDlet.targets.length
               && GameMIDlet.enemiesActive < GameMIDlet.maxActive) {
            if (GameMIDlet.visibleBuildings.length <= 0) {
               return;
            }
            final int positions[] = GameMIDlet.spawnKinds[GameMIDlet.sectionIndex >> 1];
            final int posIdx = Math.abs(GameMIDlet.random.nextInt() % positions.length);
            int unitType = positions[posIdx];
            final Building spawnPos = pickBuilding(unitType);
            if (unitType != 4) {
               if (Math.abs(GameMIDlet.random.nextInt() % 10) > 8) {
                  unitType = 3;
               }
            }
            boolean ok = false;
            if (spawnPos != null) {
               ok = spawnUnit(spawnPos, unitType);
            }
            if (ok) {
               GameMIDlet.enemiesActive = GameMIDlet.enemiesActive + 1;
               lastSpawn = now;
            }
         } else {
            lastSpawn = now;
         }
      }
   }

   private static void updateCamera() {
      cameraX = (GameMIDlet.aimX * GameMIDlet.zoom >> 10) - GameView.halfViewWidth;
      cameraY = (GameMIDlet.aimY * GameMIDlet.zoom >> 10) - GameView.screenHalfHeight;
   }

   public final void updateView() {
      if (GameMIDlet.zoom >= 4096) {
         updateCamera();
      } else {
         cameraX = GameMIDlet.sectionX;
         if (!(phase == 1 || phase == 2 || phase == 3)) {
            cameraY = GameMIDlet.sectionY;
         } else {
            cameraY = (GameMIDlet.aimY * GameMIDlet.zoom >> 10) - GameView.centerY;
         }
      }
   }

   public GameWorld() {
      for (int i = 0; i < 2; i++) {
         effectType[i] = 0;
      }
      GameMIDlet.weatherType = Math.abs(GameMIDlet.random.nextInt() % 3);
      spawnParticles();
   }

   private void processInput() {
      while (GameMIDlet.charMap.hasPending) {
         char key = GameMIDlet.charMap.next();
         switch (GameMIDlet.charMap.eventType) {
            case CharMap.PRESSED:
               // key pressed
               switch (phase) {
                  case 12:
                     nextStage();
                     continue;
                  case 15:
                  case 16:
                     GameMIDlet.messageLine++;
                     continue;
                  case 18:
                     enterAlert();
                     continue;
                  default:
                     switch (key) {
                        case '\0':
                        case '\u0001':
                           pause(System.currentTimeMillis());
                           continue;
                        case '\u0002':
                        case '5':
                           aimHeld = true;
                           inputFlags |= 16;
                           continue;
                        case '\u0003':
                        case '4':
                           inputFlags |= 8;
                           inputFlags &= ~2;
                           continue;
                        case '\u0004':
                        case '6':
                           inputFlags |= 2;
                           inputFlags &= ~8;
                           continue;
                        case '\u0005':
                        case '2':
                           aimHeld = true;
                           inputFlags |= 1;
                           inputFlags &= ~4;
                           continue;
                        case '\u0006':
                        case '8':
                           aimHeld = true;
                           inputFlags |= 4;
                           inputFlags &= ~1;
                           continue;
                        case '0':
                           inputFlags |= 32;
                           continue;
                        case '3':
                           inputFlags |= 128;
                           continue;
                        case '7':
                           inputFlags |= 256;
                           continue;
                        case '9':
                           inputFlags |= 512;
                           continue;
                        default:
                           continue;
                     }
               }
            case CharMap.RELEASED:
               // key released
               switch (key) {
                  case '\u0002':
                  case '5':
                     inputFlags &= ~16;
                     break;
                  case '\u0003':
                  case '4':
                     inputFlags &= ~8;
                     break;
                  case '\u0004':
                  case '6':
                     inputFlags &= ~2;
                     break;
                  case '\u0005':
                  case '2':
                     inputFlags &= ~1;
                     break;
                  case '\u0006':
                  case '8':
                     inputFlags &= ~4;
                     break;
                  case '0':
                     inputFlags &= ~32;
                     break;
                  case '3':
                     inputFlags &= ~128;
                     break;
                  case '7':
                     inputFlags &= ~256;
                     break;
                  case '9':
                     inputFlags &= ~512;
                     break;
                  default:
                     break;
               }
               if ((inputFlags & 1 | inputFlags & 4) == 0) {
                  aimHeld = false;
               }
               continue;
            default:
               continue;
         }
      }
   }

   private void moveParticles() {
      for (int i = 0; i < 60; i = i + 1) {
         final short[] particle = particles[i];
         switch (GameMIDlet.weatherType) {
            case 1:
               particle[3] = (short) (particle[3] - 1);
               if (particle[3] < 0) {
                  particle[2] = (short) (GameMIDlet.random.nextInt() % 2);
                  particle[3] = (short) (14 + Math.abs(GameMIDlet.random.nextInt() % 42));
               }
               particle[0] = (short) (particle[0] + particles[i][2]);
               particle[1] = (short) (particle[1] + 1);
               break;
            case 2:
               particle[1] = (short) (particle[1] + particle[3]);
               break;
            default:
               break;
         }
         if (particle[0] < 0 || particle[0] > GameView.bufferWidth || particle[1] > GameView.bufferHeight) {
            particle[0] = (short) Math.abs(GameMIDlet.random.nextInt() % GameView.viewWidth);
            if (GameMIDlet.weatherType == 2) {
               particle[3] = (short) (2 + Math.abs(GameMIDlet.random.nextInt() % 4));
               particle[1] = (short) (-Math.abs(GameMIDlet.random.nextInt() % 90));
            } else {
               particle[1] = (short) (-Math.abs(GameMIDlet.random.nextInt() % 20));
            }
         }
      }
   }

   private void spawnParticles() {
      int h = 2;
      for (int i = 0; i < 60; i++) {
         particles[i][0] = (short) Math.abs(GameMIDlet.random.nextInt() % GameView.viewWidth);
         if (GameMIDlet.weatherType == 2) {
            particles[i][1] = (short) (-Math.abs(GameMIDlet.random.nextInt() % 30));
            particles[i][3] = (short) (2 + Math.abs(GameMIDlet.random.nextInt() % 4));
            h = 4;
         } else {
            particles[i][1] = (short) Math.abs(GameMIDlet.random.nextInt() % GameView.viewHeight);
            particles[i][2] = (short) (GameMIDlet.random.nextInt() % 2);
            particles[i][3] = (short) (14 + Math.abs(GameMIDlet.random.nextInt() % 42));
            h = 2;
         }
         particles[i][4] = (short) (Math.abs(GameMIDlet.random.nextInt() % h) + 1);
      }
   }

   private static void syncTarget() {
      if (boss != null) {
         GameMIDlet.moveFromX = GameMIDlet.lastX;
         GameMIDlet.moveFromY = GameMIDlet.lastY;
         GameMIDlet.moveToX = GameMIDlet.sectionX + GameView.centerX;
         GameMIDlet.moveToY = GameMIDlet.sectionY + 50;
         boss.worldX = GameMIDlet.moveFromX;
         boss.worldY = GameMIDlet.moveFromY;
      }
   }

   private void enterAlert() {
      if (boss == null) {
         phase = 0;
      } else {
         GameMIDlet.moveStart = now;
         GameMIDlet.moveEnd = GameMIDlet.moveStart + 3000L;
         phase = 14;
      }
   }

   private void updateBonusItem() {
      if (GameMIDlet.specialTarget.kind != -1) {
         GameMIDlet.specialTarget.duration -= 20L;
         if (GameMIDlet.specialTarget.duration <= 0L) {
            GameMIDlet.specialTarget.setState(5);
         } else if (GameMIDlet.specialTarget.duration <= 2000L) {
            if (GameMIDlet.specialTarget.anim.state != 0 && GameMIDlet.specialTarget.anim.state != 1) {
               GameMIDlet.specialTarget.anim.state = 0;
               GameMIDlet.specialTarget.anim.frameDelay = 400;
            }
         }
      } else if (now - nextAirSpawn >= 20000L) {
         if (GameMIDlet.visibleBuildings.length > 0) {
            nextAirSpawn = now;
            final Building spawnTarget;
            if (GameMIDlet.random.nextInt() % 3 > 0 && (spawnTarget = pickBuilding(-1)) != null) {
               spawnTarget.pendingSpawns = spawnTarget.pendingSpawns + 1;
               final int r = 10 + (Math.abs(GameMIDlet.random.nextInt() % 4));
               Image[] images = null;
               int[] cells = null;
               switch (r) {
                  case 12:
                     images = new Image[]{null, GameMIDlet.specialBulletImage};
                     cells = new int[]{235798528};
                     break;
                  case 10:
                     images = new Image[]{null, GameMIDlet.vestImage};
                     cells = new int[]{235798528};
                     break;
                  case 11:
                     images = new Image[]{null, GameMIDlet.killAllImage};
                     cells = new int[]{235798528};
                     break;
                  case 13:
                     images = new Image[]{null, GameMIDlet.extraLifeImage};
                     cells = new int[]{235798528};
                     break;
                  default:
                     break;
               }
               final Animation anim = new Animation(images,
                        r, true,
                           cells,
                     new int[][]{{
                        1
                     }});
               final int w = Animation.readPackedInt(cells[0], 2) / 4;
               final int h = Animation.readPackedInt(cells[0], 3) / 4;
               GameMIDlet.specialTarget.configure(w, h,
                        r, 1, anim,
                        spawnTarget, 0);
               GameMIDlet.specialTarget.barColor = 255;
            }
         }
      }
   }

   private void updateWander() {
      if (wanderStage == 0) {
         final int choice = GameMIDlet.random.nextInt() % 50;
         if (choice > 45) {
            wanderStage = 1;
            wanderPrevX = -20;
            wanderPrevY = 123;
            wanderStart = now;
            wanderTargetX = Math.abs(GameMIDlet.random.nextInt() % (GameView.viewWidth - 20));
            wanderTargetY = 21 + (Math.abs(GameMIDlet.random.nextInt() % 103));
         }
         return;
      }
      final long stageStart = wanderStart;
      final long stageEnd = stageStart + 1500L;
      wanderX = GameView.interpolateAt(wanderPrevX, wanderTargetX, stageStart, stageEnd, now);
      wanderY = GameView.interpolateAt(wanderPrevY, wanderTargetY, stageStart, stageEnd, now);
      if (wanderX != wanderTargetX) {
         return;
      }
      if (wanderY != wanderTargetY) {
         return;
      }
      wanderStage += 1;
      wanderStage %= 4;
      wanderStart = now;
      wanderPrevX = wanderX;
      wanderPrevY = wanderY;
      switch (wanderStage) {
         case 2:
            wanderTargetX = Math.abs(GameMIDlet.random.nextInt() % (GameView.viewWidth - 20));
            final int rnd = GameMIDlet.random.nextInt();
            wanderTargetY = Math.abs(rnd % 124);
            break;
         case 3:
            wanderTargetX = -20;
            wanderTargetY = 123;
            break;
         default:
            break;
      }
   }

   public final void update() {
      if (!paused) {
         if (now < nextShotTime && GameMIDlet.zoom < 4096) {
            int speed = 3;
            if (now < nextShotTime - 250L) {
               speed = -3;
            }
            GameMIDlet.zoom += speed;
         }
         if (GameMIDlet.roundsLeft <= 0 && nextBlink <= now) {
            blinkPhase = !blinkPhase;
            nextBlink = now + 500L;
         }
         moveParticles();
         updateWander();
         switch (phase) {
            case 0:
               if (GameMIDlet.bonusUntil < now && GameMIDlet.bonusActive) {
                  GameMIDlet.bonusActive = false;
               }
               updateBonusItem();
               trySpawnEnemy();
               processInput();
               applyInput();
               if (!aimHeld) {
                  drift();
               }
               updateView();
               updateTargets();
               break;
            case 1: {
               final long end = GameMIDlet.startTime + 375L;
               GameMIDlet.aimY = GameView.interpolateAt(GameMIDlet.savedAimY, 210, GameMIDlet.startTime, end, now);
               if (GameMIDlet.startTime + 1500L <= now) {
                  GameMIDlet.startTime = now;
                  phase = 2;
                  GameMIDlet.playSfx(GameMIDlet.sfxReload, false);
               }
               updateView();
               updateTargets();
               break;
            }
            case 2: {
               final long end = GameMIDlet.startTime + 375L;
               GameMIDlet.aimY = GameView.interpolateAt(210, GameMIDlet.savedAimY, GameMIDlet.startTime, end, now);
               GameMIDlet.zoom = 1024;
               GameMIDlet.setupViewport();
               refreshTargets();
               if (end <= now) {
                  GameMIDlet.startTime = now;
                  phase = 0;
                  GameMIDlet.aimY = GameMIDlet.savedAimX;
               }
               updateView();
               updateTargets();
               break;
            }
            case 3:
               GameMIDlet.aimY = GameView.interpolateAt(GameMIDlet.savedAimY, 210, GameMIDlet.startTime,
                     GameMIDlet.startTime + 2000L, now);
               if (GameMIDlet.startTime + 2000L <= now) {
                  GameMIDlet.lifeCount -= 1;
                  if (GameMIDlet.lifeCount > 0) {
                     GameMIDlet.enemiesActive = 0;
                     GameMIDlet.enemiesLeft = 0;
                     GameMIDlet.sectionIndex -= 1;
                     advanceSection();
                     GameMIDlet.zoom = 1024;
                     GameMIDlet.aimY = GameMIDlet.sectionY + GameView.centerY;
                     GameMIDlet.aimX = GameMIDlet.sectionX + GameView.centerX;
                     phase = 18;
                     syncTarget();
                     GameMIDlet.startTime = now;
                     GameMIDlet.setupViewport();
                     updateView();
                     updateTargets();
                     collectBuildings();
                  } else {
                     GameMIDlet.menuState = 0;
                     GameMIDlet.state = GameMIDlet.MENU_STATE;
                     phase = 19;
                     GameMIDlet.startTime = now;
                     GameMIDlet.playSfx(GameMIDlet.musicGameOver, false);
                  }
               }
               updateView();
               break;
            case 8:
               GameMIDlet.zoom = GameView.interpolate(GameMIDlet.previousZoom, 1024, GameMIDlet.startTime,
                     GameMIDlet.startTime + 160L);
               if (GameMIDlet.zoom == 1024) {
                  GameMIDlet.setupViewport();
                  GameMIDlet.savedAimY = GameMIDlet.aimY;
                  GameMIDlet.savedAimX = GameMIDlet.aimX;
                  GameMIDlet.startTime = now;
                  phase = 9;
               }
               updateCamera();
               break;
            case 9: {
               final long end = GameMIDlet.startTime + 2000L;
               GameMIDlet.aimY = GameView.interpolate(GameMIDlet.savedAimY, GameMIDlet.sectionY + GameView.centerY,
                     GameMIDlet.startTime, end);
               GameMIDlet.aimX = GameView.interpolate(GameMIDlet.savedAimX, GameMIDlet.sectionX + GameView.centerX,
                     GameMIDlet.startTime, end);
               GameMIDlet.zoom = GameView.interpolate(1024, 2048, GameMIDlet.startTime, end);
               if (end <= now) {
                  GameMIDlet.setupViewport();
                  GameMIDlet.sectionIndex = GameMIDlet.sectionIndex + 1;
                  loadSection();
                  GameMIDlet.startTime = now;
                  GameMIDlet.savedAimY = GameMIDlet.aimY;
                  GameMIDlet.savedAimX = GameMIDlet.aimX;
                  phase = 10;
               }
               updateCamera();
               break;
            }
            case 10: {
               final long end = GameMIDlet.startTime + 2000L;
               GameMIDlet.aimY = GameView.interpolateAt(GameMIDlet.savedAimY, GameMIDlet.sectionY + GameView.centerY,
                     GameMIDlet.startTime, end, now);
               GameMIDlet.aimX = GameView.interpolateAt(GameMIDlet.savedAimX, GameMIDlet.sectionX + GameView.centerX,
                     GameMIDlet.startTime, end, now);
               GameMIDlet.zoom = GameView.interpolateAt(2048, 1024, GameMIDlet.startTime, end, now);
               if (end <= now) {
                  GameMIDlet.setupViewport();
                  phase = 18;
                  syncTarget();
                  GameMIDlet.startTime = now;
                  updateView();
                  collectBuildings();
                  break;
               }
               updateCamera();
               break;
            }
            case 11:
               if (now >= GameMIDlet.startTime && GameMIDlet.zoom != 4096) {
                  GameMIDlet.zoom = 4096;
                  GameMIDlet.setupViewport();
                  phase = GameMIDlet.phaseAfterZoom;
                  centerBoss();
                  refreshTargets();
               }
               updateView();
               updateTargets();
               break;
            case 12:
               processInput();
               if (GameMIDlet.startTime + 2000L <= now) {
                  nextStage();
               }
               break;
            case 13:
               if (now >= GameMIDlet.startTime) {
                  phase = GameMIDlet.phaseAfterZoom;
               }
               updateTargets();
               break;
            case 14:
               if (GameMIDlet.moveEnd <= now) {
                  phase = 15;
               }
               boss.step();
               break;
            case 15:
               if (GameMIDlet.messageLine >= GameMIDlet.messageLines.length) {
                  phase = 0;
                  break;
               }
               processInput();
               break;
            case 16:
               if (GameMIDlet.moveEnd <= now) {
                  if (boss != null) {
                     GameMIDlet.moveStart = now;
                     GameMIDlet.moveEnd = GameMIDlet.moveStart + 3000L;
                     if (boss.hitId != 11) {
                        GameMIDlet.moveFromX = boss.worldX;
                        GameMIDlet.moveToX = GameMIDlet.sectionX - (boss.pathLength << 2);
                        GameMIDlet.moveFromY = boss.worldY;
                        GameMIDlet.moveToY = GameMIDlet.moveFromY - 20;
                     } else {
                        GameMIDlet.moveFromX = boss.worldX;
                        GameMIDlet.moveToX = GameMIDlet.sectionX - boss.pathLength;
                     }
                     phase = 17;
                     break;
                  }
                  GameMIDlet.startTime = now;
                  phase = 12;
                  GameMIDlet.playSfx(GameMIDlet.musicLevelCompleted, false);
                  break;
               }
               processInput();
               if (GameMIDlet.startTime < now && boss != null) {
                  placeMarker();
               }
               break;
            case 17:
               if (GameMIDlet.moveEnd <= now) {
                  boss = null;
                  GameMIDlet.startTime = now;
                  phase = 12;
                  GameMIDlet.playSfx(GameMIDlet.musicLevelCompleted, false);
                  break;
               }
               boss.step();
               break;
            case 18:
               processInput();
               if (GameMIDlet.startTime + 2000L <= now) {
                  enterAlert();
               }
               break;
            case 19:
               if (GameMIDlet.startTime + 2000L <= now) {
                  retryStage();
               }
               break;
            case 20:
               if (GameMIDlet.startTime <= now) {
                  GameMIDlet.statusText = GameMIDlet.textLines[24];
                  killAll = true;
                  phase = 0;
                  for (int q = 0; q < GameMIDlet.targets.length; q += 1) {
                     if (GameMIDlet.targets[q].kind != -1) {
                        GameMIDlet.score = GameMIDlet.score + 500;
                     }
                  }
               }
               break;
            default:
               break;
         }
         updateEffects();
      }
   }

   private void retryStage() {
      if (GameMIDlet.currentLevel == 2 || GameMIDlet.currentLevel == 4 || GameMIDlet.currentLevel == 6
            || GameMIDlet.currentLevel == 8 || GameMIDlet.currentLevel == 10) {
         GameMIDlet.currentLevel -= 1;
      }
      GameMIDlet.lifeCount = 5;
      phase = 7;
   }
}
