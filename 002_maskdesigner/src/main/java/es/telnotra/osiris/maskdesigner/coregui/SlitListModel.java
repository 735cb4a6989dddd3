package es.telnotra.osiris.maskdesigner.coregui;

import es.telnotra.osiris.maskdesigner.coregui.handlers.SlitHandler;
import es.telnotra.osiris.maskdesigner.formats.WorldCoordsUtils;
import es.telnotra.osiris.maskdesigner.slits.CircularSlit;
import es.telnotra.osiris.maskdesigner.slits.CurvedSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Model of the slit table of the main view: one row per slit handler, in the
 * order the handlers were added (the same order as the slit handlers of
 * {@link MDCoreGUIApp}, which index them by the selected row).
 */
@SuppressWarnings("serial")
public class SlitListModel extends AbstractTableModel {

	/**
	 * Indexes line up with COLUMN_CLASSES and with the cases of getValueAt, so adding a column
	 * means changing all three together.
	 */
	private static final String[] COLUMN_NAMES = { "Id", "Target", "Type",
			"RA", "DEC", "Fiducial", "Valid", "Priority" };

	private static final Class<?>[] COLUMN_CLASSES = { Integer.class,
			String.class, String.class, String.class, String.class,
			Boolean.class, Boolean.class, Integer.class };

	/**
	 * The handlers of the slits shown, in table order
	 */
	private final ArrayList<SlitHandler> slitHandlers = new ArrayList<SlitHandler>();

	/**
	 * Adds a row at the end of the table
	 * 
	 * @param slitHandler
	 *            the handler of the slit to show
	 * @return true if the row was added
	 */
	public boolean addSlit(SlitHandler slitHandler) {
		boolean ret = this.slitHandlers.add(slitHandler);
		// The new handler is always last, so its row is size - 1. The event is fired after the add
		// so listeners already see the row.
		int row = this.slitHandlers.size() - 1;
		fireTableRowsInserted(row, row);
		return ret;
	}

	/**
	 * Removes the row of a slit handler
	 * 
	 * @param slitHandler
	 *            the handler of the slit to remove
	 * @return true if the handler was in the table
	 */
	public boolean removeSlit(SlitHandler slitHandler) {
		// The index is taken before removing because the deleted event needs the old row. The rows
		// after it move up by one.
		int row = this.slitHandlers.indexOf(slitHandler);
		if (row < 0) {
			return false;
		}
		this.slitHandlers.remove(row);
		fireTableRowsDeleted(row, row);
		return true;
	}

	/**
	 * @param index
	 *            a row of the table
	 * @return the slit handler of that row, or null if there is no such row
	 */
	public SlitHandler getSlitHandlerAt(int index) {
		// Negative or past-the-end indexes give null instead of throwing.
		if (index >= 0 && index < this.slitHandlers.size()) {
			return this.slitHandlers.get(index);
		}
		return null;
	}

	@Override
	public int getRowCount() {
		return this.slitHandlers.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return COLUMN_CLASSES[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		SlitHandler h = getSlitHandlerAt(row);
		// Unknown rows show as empty cells.
		if (h == null) {
			return null;
		}
		Slit slit = h.getSlit();
		switch (column) {
		case 0:
			return slit.getIdent();
		case 1:
			return slit.getTarget().getName();
		case 2:
			if (slit instanceof CurvedSlit) {
				return "Curved";
			} else if (slit instanceof CircularSlit) {
				return "Circular";
			} else {
				return "Rectangular";
			}
		case 3:
			return WorldCoordsUtils.toStringRADeg(slit.getPosition().x);
		case 4:
			return WorldCoordsUtils.toStringDEC(slit.getPosition().y);
		case 5:
			return slit.isFiducial();
		case 6:
			return slit.isValid();
		// Column 7 (Priority) and any larger index end here.
		default:
			return slit.getUserPriority();
		}
	}
}
