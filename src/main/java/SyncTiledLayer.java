/*
 * A tile-map layer whose single-cell updates are serialized on the layer's own monitor.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class SyncTiledLayer extends TiledLayer {

	public SyncTiledLayer(int columns, int rows, Image image, int w, int h) {
		super(columns, rows, image, w, h);
	}

	/**
	 * Locks this layer so cell writes from several threads run one at a time.
	 */
	public final synchronized void setCell(int col, int row, int tileIndex) {
		super.setCell(col, row, tileIndex);
	}
}
