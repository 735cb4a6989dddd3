/*
 * Links one slit to the active core view. Construction registers the handler as the slit's
 * observer, announces it to the view and triggers a first refresh. Every later slit notification
 * repaints the view's slit table, and clear detaches the handler from both the view and the slit.
 */
package es.telnotra.osiris.maskdesigner.coregui.handlers;

import es.telnotra.osiris.maskdesigner.coregui.MDCoreGUIView;
import es.telnotra.osiris.maskdesigner.slits.Slit;

import java.util.Observable;
import java.util.Observer;

public class SlitHandler implements Observer {

	private final Slit slit;
	private final MDCoreGUIView activeView;
	
	public SlitHandler(Slit slit, MDCoreGUIView activeView) {
		this.activeView = activeView;
		this.slit = slit;
        this.slit.addObserver(this);
        this.activeView.addedSlit(this);
        update(this.slit, this);
	}

	@Override
	protected void finalize() throws Throwable {
	  slit.deleteObserver(this);
	  super.finalize();
	}
	
	public Slit getSlit() {
		return slit;
	}

	@Override
	public void update(Observable o, Object arg) {
		activeView.slitTable.updateUI();
	}

	public void clear() {
		activeView.removedSlit(this);
		slit.deleteObserver(this);
	}

	@Override
	public String toString() {
	  return slit.toString();
	}
	
}
