/**
* A hash table for looking up objects from int keys
*/
public class IntHashTable 
{
    	private HashEntry[] buckets = new HashEntry[16];
    
    	public Object get(int key)
	{
	HashEntry[] buckets = this.buckets;
	// Masking the sign bit keeps the index non-negative, so key -1 maps to bucket 15.
	HashEntry hashentry = buckets[(key & 0x7fffffff) % buckets.length];
	while (hashentry != null) {
	    if (hashentry.key == key)
		return hashentry.value;
	    hashentry = hashentry.next;
	}
	return null;
    }
}
