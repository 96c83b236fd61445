/*
 * Keeps two tiled layers at the bottom of the paint order, the last two indexes, while sprites are
 * added above them and pruned once hidden. Every method is synchronized, so painting cannot run in
 * the middle of a reorder.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;

public final class LayerStack extends LayerManager {
        
    // inserts the layer just above the two bottom layers (walls and water)
    public final synchronized void append(Layer layer) {
        // At least two layers must already be present. With five layers, the new one lands at
        // index 3, stages at 4 and status at 5.
        int insertedStages = getSize() - 2;
        SyncTiledLayer stages = getSecondLastLayer();
        SyncTiledLayer status = getLastLayer();
        // MicroEmulator's LayerManager adds a layer again instead of moving it
        remove(stages);
        remove(status);
        insert(layer, insertedStages);
        insert(stages, insertedStages + 1);
        super.append(status);
    }


    private SyncTiledLayer getSecondLastLayer() {
        return (SyncTiledLayer) getLayerAt(getSize() - 2);
    }

    private SyncTiledLayer getLastLayer() {
        return (SyncTiledLayer) getLayerAt(getSize() - 1);
    }

    public final int lastSpriteIndex() {
        return getSize() - 3;
    }

    /* removes invisible content layers */
    public final synchronized void removeHiddenLayers() {
        // Walks down from the top index, so a removal does not shift indexes still to visit;
        // indexes 0 and 1 are never removed.
        for (int i = lastSpriteIndex(); i > 1; i--) {
            GameSprite s;
            if (!(s = (GameSprite) getLayerAt(i)).isVisible()) {
                remove(s);
            }
        }
    }

    public final synchronized void paintLayers(Graphics g) {
        paint(g, 0, 0);
    }

    public final synchronized void clearLayers() {
        int count = getSize();
        for (int i = 0; i < count; i++) {
            remove(getLayerAt(0));
        }
    }
}
