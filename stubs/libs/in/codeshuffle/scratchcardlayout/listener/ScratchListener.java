// Stand-in for ScratchCardLayout's in.codeshuffle.scratchcardlayout.listener.ScratchListener: told
// when scratching a ScratchCardLayout starts, how far it has got (percent of the surface), and when
// the card is revealed.
package in.codeshuffle.scratchcardlayout.listener;

import in.codeshuffle.scratchcardlayout.ui.ScratchCardLayout;

public interface ScratchListener {
    void onScratchStarted();

    void onScratchProgress(ScratchCardLayout scratchCardLayout, int atLeastScratchedPercent);

    void onScratchComplete();
}
