package com.torreza.pc_indoormapoverlaylib;

/**
 * IArrows adapter for this library's own Arrows overlay.
 */
public final class ArrowsMyArrows implements IArrows {
	private Arrows m_arrows;

	/**
	 * The Arrows overlay is held, not copied; remove acts on that same overlay.
	 */
	public ArrowsMyArrows(Arrows arrows) {
		m_arrows = arrows;
	}

	@Override
	public final void remove() {
		m_arrows.remove();
	}
}
