/*
 * A tree of axis-aligned rectangles used for both hit testing and drawing. Each node keeps an
 * offset from its parent (local) and a resolved position (world). setChildren and
 * propagatePosition push world positions down the tree. The screen methods scale world coordinates
 * by GameMIDlet.zoom, a fixed-point factor where 1024 means 1:1, subtract a view origin and clip
 * against the GameMIDlet clip bounds. hitTest descends the tree and returns the id of the deepest
 * hit node.
 */
package unnamed;

import com.veldator.asniper.GameMIDlet;

import java.util.Vector;

public class SpriteNode {
  public boolean visible = true;
  public int worldX;
  public int worldY;
  public int localX;
  public int localY;
  public int width;
  public int height;
  public int screenX;
  public int screenY;
  public int scaledWidth;
  public int scaledHeight;

  /**
   * Value hitTest returns when this node is hit and none of its tested children is.
   */
  public int hitId;

  /**
   * GameWorld.now value at the last rescale, so updateScreenRect recomputes the scaled size at
   * most once per tick.
   */
  public long lastUpdate;

  public SpriteNode parent;
  public SpriteNode[] children;
  public SpriteNode(int wx, int wy, int lx, int ly, int w, int h, int id) {
    setLayout(wx, wy, lx, ly, w, h, id);
  }
  public final void setLayout(int wx, int wy, int lx, int ly, int w, int h, int id) {
    worldX = wx;
    worldY = wy;
    localX = lx;
    localY = ly;
    width = w;
    height = h;
    hitId = id;
  }

  /**
   * Places the node at its local offset from the given origin; children are not moved.
   */
  public final void setPosition(int x, int y) {
    worldX = localX + x;
    worldY = localY + y;
  }
  /**
   * Returns the first child hit found (searched depth first), otherwise this node's hitId, or -1
   * when the probe rectangle misses this node.
   */
  public final int hitTest(int x, int y, int w, int h) {
    if (overlaps(x, y, w, h)) {
      if (children != null) {
        // Child arrays can be shared between nodes, so a first child claimed by another parent
        // means the whole set is re-anchored to this node before testing.
        if(children[0].parent != this) setChildren(children);
        int n = children.length;
        // Eight children: the upper half is only tested when selected.
        if(n == 8) {
          if(GameWorld.holdsHostage) {
            for(int k = 4; k < n; ++k) {
              int hit;
              if((hit = children[k].hitTest(x, y, w, h)) != -1) return hit;
            }
          }
          n >>= 1;
        }
        for (int j = 0; j < n; ++j) {
          int hit;
          if((hit = children[j].hitTest(x, y, w, h)) != -1) return hit;
        }
      }
      return hitId;
    } else
      return -1;
  }
  /**
   * Edges are inclusive, so rectangles that only touch count as overlapping.
   */
  public final boolean overlaps(int x, int y, int w, int h) {
    if (worldX > x + w) return false;
    if (worldY > y + h) return false;
    if (worldX + width < x) return false;
    if (worldY + height < y) return false;
    return true;
  }

  /**
   * Adopts the array itself, not a copy, and recomputes the world positions of every descendant
   * from this node's current world position.
   */
  public final void setChildren(SpriteNode[] nodes) {
    if (nodes == null) return;
    int n = nodes.length;
    children = nodes;
    for (int i = 0; i < n; ++i) {
      SpriteNode child;
      (child = nodes[i]).parent = this;
      child.worldX = child.localX + worldX;
      child.worldY = child.localY + worldY;
      propagatePosition(child, worldX, worldY);
    }
  }

  /**
   * Computes the scaled screen position, shifted by x and y and minus the origin. It returns false
   * and clears visible when the node lies wholly outside the clip area; rows above 21 always count
   * as outside.
   */
  public final boolean updateScreenRect(int ox, int oy, int x, int y){
    screenX = ((worldX + x) * GameMIDlet.zoom >> 10) - ox;
    screenY = ((worldY + y) * GameMIDlet.zoom >> 10) - oy;
    if(lastUpdate != GameWorld.now) {
      lastUpdate = GameWorld.now;
      updateScale();
    }
    if (screenX + scaledWidth < GameMIDlet.clipLeft) {
      visible = false; return false;
    } else if (screenX > GameMIDlet.clipRight) {
      visible = false; return false;
    } else if (screenY + scaledHeight < 21) {
      visible = false; return false;
    } else if (screenY > GameMIDlet.clipBottom) {
      visible = false; return false;
    } else {
      visible = true; return true;
    }
  }

  /**
   * For example, width 20 at zoom 2048 gives 40. Above 1:1, one pixel is added to each side to
   * cover rounding gaps.
   */
  public final void updateScale() {
    scaledWidth = (width * GameMIDlet.zoom) >> 10;
    scaledHeight = (height * GameMIDlet.zoom) >> 10;
    if(GameMIDlet.zoom > 1024) {
      scaledWidth++; scaledHeight++;
    }
  }
  /**
   * Stricter than updateScreenRect: the node must lie wholly inside the clip area, and the top
   * limit of 21 is lowered by 10 scaled pixels.
   */
  public final boolean fitsView(int x, int y) {
    screenX = (worldX * GameMIDlet.zoom >> 10) - x;
    screenY = (worldY * GameMIDlet.zoom >> 10) - y;
    updateScale();
    if (screenX < GameMIDlet.clipLeft) return false;
    else if (screenX + scaledWidth > GameMIDlet.clipRight) return false;
    else if (screenY < 21 + (10 * GameMIDlet.zoom >> 10)) return false;
    else if (screenY + scaledHeight > GameMIDlet.clipBottom) return false;
    else return true;
  }
  /**
   * Breadth-first walk that applies the origin plus local offset to root and every descendant.
   * Note that each descendant is placed from the same origin, not from its own parent.
   */
  public final void propagatePosition(SpriteNode root, int ox, int oy) {
    Vector q = new Vector();
    q.addElement(root);
    do {
      SpriteNode n = (SpriteNode) q.firstElement();
      q.removeElementAt(0);
      if(n.children != null) {
        int m = n.children.length;
        for(int i = 0; i < m; ++i) {
          q.addElement(n.children[i]);
          n.children[i].parent = this;
        }
      }
      n.worldX = ox + n.localX;
      n.worldY = oy + n.localY;
    } while(!q.isEmpty());
  }
}
