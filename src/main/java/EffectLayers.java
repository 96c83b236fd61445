/*
 * Keeps a stack of animated effect layers. Adding, painting and per-tick advancing are
 * synchronized on the manager, so these calls from different threads never interleave.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;

public final class EffectLayers extends LayerManager {
    public final synchronized void append(Layer paramLayer) {
        super.append(paramLayer);
    }

    public final synchronized void paintLayers(Graphics paramGraphics) {
        super.paint(paramGraphics, 0, 0);
    }

    public final synchronized void advanceEffects() {
        int i;
        AnimatedEffect localAnimatedEffect;
        // Walks from the top index down so that removing a hidden effect does not shift indices
        // still to visit. Every layer is cast to AnimatedEffect.
        for (i = -1 + getSize(); i >= 0; i--)
            if ((localAnimatedEffect = (AnimatedEffect)getLayerAt(i)).isVisible())
                localAnimatedEffect.advanceFrame();
            else
                remove(localAnimatedEffect);
    }
}
