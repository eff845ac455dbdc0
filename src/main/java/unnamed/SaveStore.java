/*
 * Persists board rows, scores, settings and mission flags in the record store "MARSrecord" as nine
 * records: 1 holds a marker that must be 2, 2 to 6 the board rows, 7 the packed scores, 8 settings
 * and 9 missionsWon. The constructor only ensures the store exists, load reads everything back or
 * falls back to reset, and save overwrites the same record ids, which reset creates.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveStore {
	public RecordStore store = null;
	public byte[][] boardRows = new byte[5][7];
	public int[] scores = new int[5];
	public byte[] settings = new byte[4];
	public byte[] missionsWon = new byte[10];

	public SaveStore() {
		try {
			this.store = RecordStore.openRecordStore("MARSrecord", true);
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			// A new store gets one record whose marker is 0, so the next load takes the reset
			// path.
			if (enumeration.numRecords() == 0) {
				byte[] header = new byte[]{0};
				store.addRecord(header, 0, header.length);
			}
			enumeration.destroy();
			return;
		} catch (Exception exc) {
		}
	}

    public final void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("MARSrecord", false);
            byte[] stateRecord = store.getRecord(1);
            // Any marker other than 2, such as the 0 written by the constructor, rebuilds the
            // store with defaults.
            if (stateRecord[0] != 2) { reset(); }
            else {
                for (int slot = 0; slot < 5; slot++) {
                    // Each row is replaced by the stored array, so its length follows the record,
                    // not the 7 allocated above.
                    this.boardRows[slot] = store.getRecord(slot + 2);
                }
                byte[] highScores = store.getRecord(7);
                // each score is stored as two bytes in base 128
                for (int slot = 0; slot < 5; slot++) {
                    // Decodes high * 128 + low, e.g. bytes 2 and 44 give 300.
                    this.scores[slot] = (highScores[slot * 2] * 128) + highScores[slot * 2 + 1];
                }
                this.settings     = store.getRecord(8);
                this.missionsWon = store.getRecord(9);
            }
            store.closeRecordStore();
        } catch (Exception exc) {
            System.out.println("load all: " + exc);
            reset();
        }
    }

	public final void save() {
		System.out.println("saving all");
		try {
			RecordStore store = RecordStore.openRecordStore("MARSrecord", false);
			byte[] statebuf = new byte[1];
			statebuf[0] = 2;
			System.out.println("saving names");
			// setRecord only overwrites, so records 1 to 9 must already exist, as reset creates
			// them.
			store.setRecord(1, statebuf, 0, statebuf.length);
			System.out.println("1");
			store.setRecord(2, this.boardRows[0], 0, this.boardRows[0].length);
			System.out.println("2");
			store.setRecord(3, this.boardRows[1], 0, this.boardRows[1].length);
			System.out.println("3");
			store.setRecord(4, this.boardRows[2], 0,	this.boardRows[2].length);
			System.out.println("4");
			store.setRecord(5, this.boardRows[3], 0,	this.boardRows[3].length);
			System.out.println("5");
			store.setRecord(6, this.boardRows[4], 0,	this.boardRows[4].length);
			System.out.println("end saving names");
			byte[] scores = new byte[this.scores.length * 2];
			for (int tmp = 0; tmp < this.scores.length; ++tmp) {
				byte byte1 = (byte) (this.scores[tmp] / 128);
				// Splits each score into a base-128 pair, e.g. 300 becomes 2 and 44; both bytes
				// stay in range for scores 0 to 16383.
				byte byte0 = (byte) (this.scores[tmp] - byte1 * 128);
				scores[tmp * 2] = byte1;
				scores[tmp * 2 + 1] = byte0;
				System.out.println("save " + tmp + ": " + this.scores[tmp] + " B: " + byte1 + " S: " + byte0);
			}
			System.out.println("end saving bytes");
			store.setRecord(7, scores, 0, scores.length);
			store.setRecord(8, this.settings, 0, this.settings.length);
			store.setRecord(9, this.missionsWon, 0, this.missionsWon.length);
			System.out.println("all save");
			store.closeRecordStore();
		} catch (Exception exc) {
			// Unlike load, a failed save is only logged and nothing is reset.
			System.out.println("save all: " + exc);
		}
	}

	private void reset() {
		System.out.println("reset rms");
		try {
			// The exception from a store that does not exist yet is ignored so the recreate below
			// still runs.
			RecordStore.deleteRecordStore("MARSrecord");
		} catch (Exception exc) {
		}

		try {
			RecordStore store = RecordStore.openRecordStore("MARSrecord", true);
			// In the freshly created store these nine empty records get ids 1 to 9.
			store.addRecord(null, 0, 0);
			store.addRecord(null, 0, 0);
			store.addRecord(null, 0, 0);
			store.addRecord(null, 0, 0);
			store.addRecord(null, 0, 0);
			store.addRecord(null, 0, 0);
			store.addRecord(null, 0, 0);
			store.addRecord(null, 0, 0);
			store.addRecord(null, 0, 0);
			byte[] statebuf = new byte[1];
			statebuf[0] = 2;
			store.setRecord(1, statebuf, 0, statebuf.length);
			byte[] board = new byte[]{11, 15, 8, 6, 12};
			store.setRecord(2, board, 0, board.length);
			store.setRecord(3, board, 0, board.length);
			store.setRecord(4, board, 0, board.length);
			store.setRecord(5, board, 0, board.length);
			store.setRecord(6, board, 0, board.length);
			byte[] scores = new byte[this.scores.length * 2];

			for (byte i = 0; i < scores.length; ++i) {
				scores[i] = 0;
			}

			for (int slot = 0; slot < 5; ++slot) {
				// All five slots are set to the same array object.
				this.boardRows[slot] = board;
				this.scores[slot] = 0;
			}

			store.setRecord(7, scores, 0, scores.length);
			this.settings[0] = 60;
			this.settings[1] = 1;
			this.settings[2] = 0;
			this.settings[3] = 0;
			store.setRecord(8, this.settings, 0, this.settings.length);
			// Writes missionsWon as it currently stands, all zeros for a new SaveStore.
			store.setRecord(9, this.missionsWon, 0, this.missionsWon.length);
			store.closeRecordStore();
		} catch (Exception exc) {
			System.out.println("reset rms: " + exc);
		}

	}
}
