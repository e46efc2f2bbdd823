/*
 * Declares storage for numbered slots, named records, indexed boolean flags and indexed drawable
 * resources.
 */
package unnamed;

public interface SaveStore 
{
	void clearAll();

	void setFlag(int index, boolean value);
	Resource getDrawable(int index);
	void removeSlot(int slot);
	byte[] readSlot(int slot);
	void saveRecord(String recordName, String payload, String blob, boolean overwrite);
	void deleteRecord(String recordName);
	byte[] loadRecord(String recordName);
}
