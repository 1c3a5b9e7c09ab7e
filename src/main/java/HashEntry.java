/**
* an entry in the hash table
*/
public class HashEntry 
{
    	/**
    	 * One node of a bucket chain; next links the entries that share a bucket.
    	 */
    	public int key;
    	public Object value;
    	public HashEntry next;
}
