/*
 * A game target placed on a Building cell, or positioned freely for boss-related kinds and kinds
 * 50 and up. configure picks a cell through findFreeCell and calls setState. setState sets the
 * state-dependent duration and calls setVariant. setVariant loads placement offsets and recomputes
 * positions through updatePosition and refreshNode. A SpriteNode carries the target's hitboxes for
 * pickAt, and paint draws the Animation and, for kinds 4 to 9, a health bar. scheduleNext writes
 * movement data into shared GameMIDlet fields. Targets with kind -1 count as empty slots.
 */
package unnamed;

import com.veldator.asniper.GameMIDlet;

import javax.microedition.lcdui.Graphics;

public final class Target {
  public int state;
  public int kind;
  public int cellY;
  public int screenX;
  public int cellX;
  public int health;
  public SpriteNode node;
  public Animation anim;
  public Building building;
  public int lateralOffset;
  public int verticalOffset;
  public int depthOffset;
  public int height;
  public long duration;
  public long spawnTime;
  public int drawX;
  public int drawY;
  public boolean holdsHostage = false;

  public int screenY;
  public int barColor;
  public int phase;
  public int slot;
  /**
   * Returns false, leaving the target unchanged, only when it needs a cell and findFreeCell finds
   * none.
   */
  public final boolean configure(int width, int height, int kind, int health, Animation anim, Building building, int state) {
    if(building != null) {
      // Kinds 4 to 29 while a boss exists, and all kinds from 50 up, take no cell and get -1 for
      // both coordinates.
      if(kind >= 4 && kind < 30 && GameWorld.boss != null || kind >= 50) {
        this.building = building; cellX = -1; cellY = -1;
      } else {
        int[] cell = findFreeCell(building);
        if(cell == null) return false;
        cellX = cell[0]; cellY = cell[1];
        this.building = building;
      }
    }
    this.kind = kind;
    this.anim = anim;
    this.health = health;
    // setState runs before setLayout because setVariant → updatePosition fills drawX and drawY,
    // which the layout then uses.
    setState(state);
    node.setLayout(drawX, drawY, 0, 0, width, height, 1);
    if(kind == 4) {
      // Kind 4 uses only half of its eight shared hitboxes: the upper four when the building's
      // hitId is 9 or more, the lower four otherwise.
      SpriteNode[] hs = GameMIDlet.hitboxes[kind];
      if(building.hitId >= 9)
        node.setChildren(new SpriteNode[] { hs[4], hs[5], hs[6], hs[7] });
      else
        node.setChildren(new SpriteNode[] { hs[0], hs[1], hs[2], hs[3] });
    } else {
      if(kind != -1 && kind < 10) node.setChildren(GameMIDlet.hitboxes[kind]);
    }
    phase = 0;
    return true;
  }
  /**
   * The node must exist before configure, which writes into it.
   */
  public Target(int kind, int y, int w, int h, int spd, int health, Animation anim, Building building, int state) {
    barColor = 65280;
    node = new SpriteNode(0, 0, 0, 0, 0, 0, 1);
    configure(0, 0, kind, health, anim, building, state);
  }
  // Picks the next destination and sets the time at which the move ends.
  public final void scheduleNext() {
    // Without a boss, a new free cell is chosen (the old one is kept if none is found) and the
    // move lasts 4000. With a boss, it plans a straight move from the building's world position to
    // a random point, and the duration follows from the distance.
    GameMIDlet.moveStart = GameWorld.now;
    long start;
    long travel;
    if (GameWorld.boss == null) {
      int[] cell;
      if ((cell = findFreeCell(building)) != null) {
        cellX = cell[0];
        cellY = cell[1];
      }
      start = GameMIDlet.moveStart;
      travel = 4000L;
    } else {
      GameMIDlet.moveFromX = building.worldX;
      GameMIDlet.moveFromY = building.worldY;
      int destX;
      if (building.hitId == 9) {
        // hitId 9 ranges over the view width less the building width and 15, plus 5, so the result
        // falls between 5 and 5 + range - 1.
        destX = Math.abs(GameMIDlet.random.nextInt() % (GameView.viewWidth - (building.width + 15))) + 5;
      } else {
        // Other bosses land in a quarter-width band starting at 10, shifted toward the right when
        // the node is in the left half of the view.
        destX = 10 + Math.abs(GameMIDlet.random.nextInt() % GameView.quarterViewWidth);
        if (node.screenX < GameView.halfViewWidth) {
          destX += GameView.halfViewWidth + GameView.quarterViewWidth - building.width - 20;
        }
      }
      // Shifting left by 10 and dividing by 1024 cancels out for non-negative sums, leaving destX
      // plus sectionX.
      GameMIDlet.moveToX = (destX + GameMIDlet.sectionX << 10) / 1024;
      // Assumes hitId is at least 9 here, since SPEED_STEPS is indexed by hitId - 9.
      int speed = GameWorld.SPEED_STEPS[building.hitId - 9];
      // Only hitIds 9 and 10 pick a new Y; others keep the previous moveToY.
      if (building.hitId == 9 || building.hitId == 10) {
        GameMIDlet.moveToY = (31 + Math.abs(GameMIDlet.random.nextInt() % (GameView.viewHeight - 70 - building.height)) + GameMIDlet.sectionY << 10) / 1024;
      }
      int dx = GameMIDlet.moveToX - GameMIDlet.moveFromX;
      int dy = GameMIDlet.moveToY - GameMIDlet.moveFromY;
      int distance = GameView.integerSqrt(dx * dx + dy * dy);
      start = GameMIDlet.moveStart;
      // Speed is in 1/1024 units per time unit: a distance of 100 at speed 512 takes 200.
      travel = (distance << 10) / speed;
    }
    GameMIDlet.moveEnd = start + travel;
  }
  /**
   * State -1 only stores the value. State 5 removes the target instead of animating it. Every
   * other state sets the hitbox variant, the animation and a duration.
   */
  public final void setState(int newState){
    state = newState;
    if(state==-1)return;
    if(state == 5) {
      // The special target is freed by marking it kind -1; others are cleared from
      // GameMIDlet.targets. Either way the building gets one more pending spawn.
      if(this == GameMIDlet.specialTarget) kind = -1;
      else GameMIDlet.clearSlot(GameMIDlet.targets, this);
      building.pendingSpawns++;
      return;
    }
    int variant;
    variant = state;
    // States 4 and 8 reuse the variant-0 placement; state 8 keeps the current animation and only
    // re-anchors the hitboxes.
    if(state == 4 || state == 8) variant = 0;
    setVariant(variant);
    if (state != 8) anim.setSequence(variant);
    else node.setChildren(node.children);
    switch (state) {
      case 0:
        switch (kind) {
          case 4:
            switch (building.hitId) {
              case 9:
                duration = 4500; return;
              case 10:
                duration = 5000; return;
              case 11:
                duration = 3500; return;
            }
            duration = 4000; return;
          case 3:
            duration = 10000; return;
          case 10: case 11: case 12: case 13:
            duration = 8000; return;
          case 50: case 51:
            // Random extra time, so kinds 50 and 51 last 7000 to 10999.
            duration = 7000 + Math.abs(GameMIDlet.random.nextInt() % 4000); return;
          case 52: case 53:
            duration = 7000 + Math.abs(GameMIDlet.random.nextInt() % 3000); return;
          case 54: case 55:
            duration = 4500 + Math.abs(GameMIDlet.random.nextInt() % 2000); return;
          default:
            // Shortens with level: level 3 gives 8600 - 600 = 8000.
            duration = 8600 - 200 * GameMIDlet.currentLevel;
            return;
        }
      case 4: case 8:
        duration = 0;
        return;
      default:
        if (kind >= 50 && state == 1) {
          duration = 5000; return;
        }
    }
    // Reached by states other than 0, 4 and 8 (except kinds 50 and up in state 1), whose duration
    // is the animation's full length.
    duration = anim.totalDuration;
  }
  public final void paint(Graphics g,int ox,int oy){
    // Nothing is drawn in state 8. States 1 and 5 are drawn only at zoom 4096, and only while the
    // node is at least partly on screen.
    if (state != 8&&(GameMIDlet.zoom==4096|| (state!=1 && state!=5))&& node.updateScreenRect(ox,oy,0,0)) {
      anim.offsetX = node.screenX;
      anim.offsetY = node.screenY;
      int drawFrame = -1;
      // While blinking, only kind 2 gets a special frame.
      if (anim.state != 0 && anim.state != 1 && (phase == 2 || (phase == 1 && spawnTime + 2000 >= GameWorld.now && GameWorld.now % 175 < 83))) {
        switch (kind) {
          case 2: drawFrame = 0; break;
        }
      } else {
        if (kind == 1) {
          if ((state == 0 || state == 4) && holdsHostage) drawFrame = 4;
          else if (state == 1 && holdsHostage) drawFrame = 5;
          else if (state == 3) drawFrame = 2;
        } else if (kind == 3 && state == 1) drawFrame = 3;
      }
      anim.draw(g, System.currentTimeMillis(), GameMIDlet.zoom, drawFrame);
    }
    // The bar is painted even when the sprite was skipped, at the node's last screen position.
    if (kind >= 4 && kind < 10&&state!=8) {
      // Two pixels per health point, scaled: health 3 at zoom 2048 gives a bar 12 wide and 2 tall,
      // red at 1, yellow at 2, green otherwise.
      int wf=((health<<1)*GameMIDlet.zoom)>>10;
      int xf=node.screenX-((2*GameMIDlet.zoom)>>10);
      int yf=node.screenY-((3*GameMIDlet.zoom)>>10);
      int col=(health==1?0xFF0000:(health==2?0xFFFF00:0x00FF00));
      BaseScreen.resetClip(g);
      g.setColor(col);
      g.fillRect(xf, yf, wf, (GameMIDlet.zoom>>10));
    }
  }
  /**
   * Sets lateral, vertical and depth offsets plus height, either fixed per kind or read from
   * packed tables, and then repositions the target.
   */
  public final void setVariant(int variant) {
    byte v;
    switch (kind) {
      case 10: case 11: case 12: case 13:
        lateralOffset = 5;
        verticalOffset = 40;
        depthOffset = -2;
        v = 12;
        break;
      case 50:
        lateralOffset = 12;
        verticalOffset = -40;
        depthOffset = 9;
        v = -18;
        break;
      case 51:
        lateralOffset = -34;
        verticalOffset = -40;
        depthOffset = -13;
        v = -18;
        break;
      case 52:
        lateralOffset = -10;
        verticalOffset = -47;
        depthOffset = -8;
        v = -15;
        break;
      case 53:
        lateralOffset = 50;
        verticalOffset = -47;
        depthOffset = 20;
        v = -15;
        break;
      case 54:
        lateralOffset = 32;
        verticalOffset = -40;
        depthOffset = 13;
        v = -15;
        break;
      case 55:
        lateralOffset = -7;
        verticalOffset = -40;
        depthOffset = -5;
        v = -15;
        break;
      default:
        // The sequence's first value locates a packed int whose index selects a table entry that
        // packs the four offset bytes; kind 4 uses bossPlacements while a boss exists.
        int off = GameMIDlet.objectSequences[kind][variant][0];
        int[] table = kind == 4 && GameWorld.boss != null ? GameMIDlet.bossPlacements : GameMIDlet.objectPlacements[kind];
        int colorIndex = Animation.readPackedInt(off, 3);
        int eff = table[colorIndex];
        lateralOffset = Animation.readPackedByte(eff, 0);
        verticalOffset = Animation.readPackedByte(eff, 1);
        depthOffset = Animation.readPackedByte(eff, 2);
        v = Animation.readPackedByte(eff, 3);
    }
    // The offsets must be set before updatePosition, which passes them to cellToScreen.
    height = v;
    updatePosition();
    refreshNode();
    return;
  }
  private void updatePosition() {
    // cellToScreen returns two points: the first is the hit position, the second the draw
    // position.
    int[] coord = building.cellToScreen(cellX, cellY, lateralOffset, verticalOffset, depthOffset, height);
    node.worldX = coord[0];
    node.worldY = coord[1];
    screenX = coord[0];
    screenY = coord[1];
    drawX = coord[2];
    drawY = coord[3];
  }
  /**
   * Probes a 3 by 3 square while the bonus is active, else 1 by 1, and returns the deepest hit
   * node's id or -1.
   */
  public final int pickAt(int x,int y){
    return node.hitTest(x,y,GameMIDlet.bonusActive?3:1,GameMIDlet.bonusActive?3:1);
  }
  public final void refreshNode() {
    if (kind != -1) {
      // A boss building moves, so the position is recomputed on every call and the hitboxes are
      // re-anchored afterwards.
      if (building == GameWorld.boss) updatePosition();
      // Below zoom 4096 the node follows the hit position; at 4096 it follows the draw position.
      if(GameMIDlet.zoom < 4096) node.setPosition(screenX, screenY);
      else node.setPosition(drawX, drawY);
      if (building == GameWorld.boss) node.setChildren(node.children);
    }
  }
  // Tries up to 10 random cells of the building and returns one no other live target occupies, or null.
  private static int[] findFreeCell(Building building) {
    int[] cell = null;
    int taken = 0, tries = 0;
    // With no building the loop is skipped, and the result is null.
    if (building != null) {
      do {
        ++tries;
        taken = 0;
        cell = building.randomCell();
        // The special target is not in the targets scan, so its cell is checked separately.
        if (building == GameMIDlet.specialTarget.building && cell[0] == GameMIDlet.specialTarget.cellX && cell[1] == GameMIDlet.specialTarget.cellY) {
          taken = 1;
        } else {
          for (int n = 0; n < GameMIDlet.targets.length && taken == 0; ++n) {
            Target other;
            if ((other = GameMIDlet.targets[n]).kind != -1 && building == other.building && cell[0] == other.cellX && cell[1] == other.cellY) {
              taken = 1;
            }
          }
        }
      } while (taken != 0 && tries < 10);
    }

    if (taken != 0) {
      return null;
    } else {
      return cell;
    }
  }
}
