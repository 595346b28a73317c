package uug.frame.tool;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * <p>DataPacker is for pack or unpack data according to the key-value map</p>
 * 
 * <ul>
 *   <li>add data into DataPacker</li>
 *   <li>get data from DataPacker</li>
 *   <li>get byte array from DataPacker</li>
 * </ul>
 * 
 * <p>DataPacker could create from byte array, also, it could pack the data into
 * byte array</p>
 * 
 * <p>each entry in the byte array is laid out as:</p>
 * 
 * <pre>
 * [ DT ] [ NL ] [ VL ] [ NAME ] [ VALUE ]
 * [ 1B ] [ 1B ] [ 2B ] [  NL  ] [  VL   ]
 * 
 * [ DT ] 1B >>  8 bits ( data  type   )
 * [ NL ] 1B >>  8 bits ( name  length )
 * [ VL ] 2B >> 16 bits ( value length )
 * </pre>
 */
public class DataPacker {

	/**
	 * <p>raw byte array data type</p>
	 */
	private static final byte _NONE_    = 0;
	/**
	 * <p>string data type</p>
	 */
	private static final byte _STRING_  = 1;
	/**
	 * <p>long data type</p>
	 */
	private static final byte _LONG_    = 2;
	/**
	 * <p>integer data type</p>
	 */
	private static final byte _INT_     = 3;
	/**
	 * <p>short data type</p>
	 */
	private static final byte _SHORT_   = 4;
	/**
	 * <p>boolean data type</p>
	 */
	private static final byte _BOOLEAN_ = 5;
	/**
	 * <p>double data type</p>
	 */
	private static final byte _DOUBLE_  = 6;
	/**
	 * <p>float  data type</p>
	 */
	private static final byte _FLOAT_   = 7;
	/**
	 * <p>byte   data type</p>
	 */
	private static final byte _BYTE_    = 8;
	/**
	 * <p>char   data type</p>
	 */
	private static final byte _CHAR_    = 9;

	/**
	 * <p>characters encoding rules</p>
	 */
	private static final String encodeCharset = "UTF-8";

	/**
	 * <p>HashMap object for store kv(key-value) data</p>
	 */
	private final HashMap mHashMap;

	/**
	 * <p>byte array, maximum length is 2K</p>
	 */
	private final byte[]     byteArray;

	/**
	 * <p>byte buffer, it is used to operate byteArray</p>
	 */
	private final ByteBuffer byteBuffer;

	/**
	 * <p>constructor from none parameters</p>
	 */
	public DataPacker() {
		this.mHashMap   = new HashMap();
		this.byteArray  = new byte[2 * 1024];
		// byteBuffer writes straight into byteArray in the default big-endian order. toBytes()
		// copies from byteArray.
		this.byteBuffer = ByteBuffer.wrap( byteArray );
	}

	/**
	 * <p>constructor from byte array which is the result just has
	 * already been created by other DataPacker</p>
	 * 
	 * @param buffer <code>byte[]</code> object
	 */
	public DataPacker( byte[] buffer ) {
		this();
		// unpack leaves the position after the last decoded entry, so later add calls append after
		// it.
		unpack( buffer );
	}

	private boolean addKeyHead( String key, byte type, int length ) {
		try {
			byte[] keyBytes;

			keyBytes = key.getBytes( encodeCharset );
			byte tLen = ( byte )keyBytes.length;
			// The check covers the 4 header bytes, the name and the value, which the caller
			// writes afterwards only when this returns true.
			if ( ( byteBuffer.position() + tLen + 4 + length ) <= byteBuffer.limit() ) {
				byteBuffer.put( type );
				byteBuffer.put( tLen );
				byteBuffer.putShort( ( short )length );
				byteBuffer.put( keyBytes );
				return true;
			}
		} catch ( UnsupportedEncodingException e ) {
			e.printStackTrace();
		}
		return false;
	}

	private void unpack( byte[] buffer ) {
		mHashMap.clear();

		// Only the first 2048 bytes are copied. Entries beyond that are dropped by the bounds
		// checks below.
		int maxPosition = Math.min( buffer.length, byteArray.length );
		System.arraycopy( buffer, 0, byteArray, 0, maxPosition );

		( ( Buffer )byteBuffer ).position( 0 );
		// the value is carried over to the next entry when it cannot be decoded
		Object objValue = null;
		while ( ( byteBuffer.position() < maxPosition ) ) {
			byte   type;
			int    lenKey, length;

			if ( maxPosition - byteBuffer.position() < 4 ) {
				break;
			}

			type   = byteBuffer.get();
			// Both lengths are read unsigned, so a stored 0xFF gives 255, not -1, and VL covers 0
			// to 65535.
			lenKey = byteBuffer.get() & 0xFF;
			length = byteBuffer.getShort() & 0xFFFF;

			// Stop when the name plus this type's value would run past the copied data. Fixed-size
			// types ignore the stored VL here, so an INT entry always needs 4 value bytes whatever
			// VL says.
			if ( lenKey + valueSize( type, length ) > maxPosition - byteBuffer.position() ) {
				break;
			}

			byte[] keyBuffer = new byte[ lenKey ];
			byteBuffer.get( keyBuffer );

			String tKey = null;
			try {
				tKey = new String( keyBuffer, encodeCharset );
			} catch ( UnsupportedEncodingException e ) {
				e.printStackTrace();
			}

			// Fixed-size types read their natural width, not VL. An unknown type reads no value
			// bytes, so the next header starts right after the name.
			switch ( type ) {
			case _NONE_    : { objValue = new byte[ length ];         byteBuffer.get( ( byte[] )objValue ); break; }
			case _STRING_  : { byte[] valueBuffer = new byte[ length ];    byteBuffer.get( valueBuffer );
							   try {
								   objValue = new String( valueBuffer, encodeCharset );
							   } catch ( UnsupportedEncodingException e ) {
								   e.printStackTrace();
							   }
							   break;
							 }
			case _BYTE_    : { objValue = byteBuffer.get();            break; }
			case _CHAR_    : { objValue = byteBuffer.getChar();        break; }
			case _SHORT_   : { objValue = byteBuffer.getShort();       break; }
			case _INT_     : { objValue = byteBuffer.getInt();         break; }
			case _LONG_    : { objValue = byteBuffer.getLong();        break; }
			case _FLOAT_   : { objValue = byteBuffer.getFloat();       break; }
			case _DOUBLE_  : { objValue = byteBuffer.getDouble();      break; }
			case _BOOLEAN_ : { objValue = ( 1 == byteBuffer.get() );   break; }
			}

			// A repeated name replaces the earlier entry in the map, so the last occurrence wins.
			mHashMap.put( tKey, objValue );
		}
	}

	/**
	 * Gives how many bytes the VALUE field of a type occupies. Raw and string use the stored
	 * length, the others a fixed width, and unknown types 0.
	 */
	private static int valueSize( byte type, int length ) {
		switch ( type ) {
		case _NONE_    : case _STRING_  : return length;
		case _BYTE_    : case _BOOLEAN_ : return 1;
		case _CHAR_    : case _SHORT_   : return 2;
		case _INT_     : case _FLOAT_   : return 4;
		case _LONG_    : case _DOUBLE_  : return 8;
		default        : return 0;
		}
	}

	public void add(String key, byte value) {
		// The header must be written before the value, because both advance the same buffer
		// position.
		if ( addKeyHead(key, _BYTE_, 1) ) {
			byteBuffer.put(value);
			mHashMap.put(key, value);
		}
	}

	public void add(String key, char value) {
		if ( addKeyHead(key, _CHAR_, 2) ) {
			byteBuffer.putChar(value);
			mHashMap.put(key, value);
		}
	}

	public void add(String key, double value) {
		if ( addKeyHead(key, _DOUBLE_, 8) ) {
			byteBuffer.putDouble(value);
			mHashMap.put(key, value);
		}
	}

	public void add(String key, float value) {
		if ( addKeyHead(key, _FLOAT_, 4) ) {
			byteBuffer.putFloat(value);
			mHashMap.put(key, value);
		}
	}

	public void add(String key, int value) {
		if ( addKeyHead(key, _INT_, 4) ) {
			byteBuffer.putInt(value);
			mHashMap.put(key, value);
		}
	}

	public void add(String key, long value) {
		if ( addKeyHead(key, _LONG_, 8) ) {
			byteBuffer.putLong(value);
			mHashMap.put(key, value);
		}
	}

	public void add(String key, String value) {
		if ( value != null ) {
			try {
				// VL is the UTF-8 byte count, not the char count: "é" is 1 char but 2 bytes.
				byte[] buffer = value.getBytes( encodeCharset );

				if ( addKeyHead( key, _STRING_, buffer.length ) ) {
					byteBuffer.put( buffer );
					mHashMap.put( key, value );
				}
			} catch ( UnsupportedEncodingException e ) {
				e.printStackTrace();
			}
		}
	}

	public void add(String key, short value) {
		if ( addKeyHead(key, _SHORT_, 2) ) {
			byteBuffer.putShort(value);
			mHashMap.put(key, value);
		}
	}

	public void add(String key, boolean value) {
		if ( addKeyHead(key, _BOOLEAN_, 1) ) {
			// Stored as 1 or 0. On unpack only 1 reads back as true.
			byteBuffer.put(value ? (byte) 1 : (byte) 0);
			mHashMap.put(key, value);
		}
	}

	public void add(String key, byte[] value) {
		if ( value != null ) {
			this.add( key, value, 0, value.length );
		}
	}

	public void add( String key, byte[] value, int offset, int length ) {
		if ( ( value != null ) && ( length + offset <= value.length ) ) {
			if ( addKeyHead( key, _NONE_, length ) ) {
				byteBuffer.put( value, offset, length );
				// The map keeps the whole passed array, but only the slice from offset is packed. So
				// getBytes can differ between this object and one unpacked from toBytes().
				mHashMap.put( key, value );
			}
		}
	}

	public void clear() {
		mHashMap.clear();
		( ( Buffer )byteBuffer ).clear();
	}

	public boolean getBoolean(String key) {
		// Getters without a default unbox directly. A missing key throws NullPointerException and
		// a different stored type throws ClassCastException.
		return (Boolean) mHashMap.get(key);
	}

	public boolean getBoolean( String key, boolean defaultValue ) {
		Object obj = mHashMap.get( key );

		if ( null != obj ) {
			return ( (Boolean) obj );
		}
		return defaultValue;
	}

	public byte getByte(String key) {
		return (Byte) mHashMap.get(key);
	}

	public byte getByte( String key, byte defaultValue ) {
		Object obj = mHashMap.get( key );

		if ( null != obj ) {
			return ( (Byte) obj );
		}
		return defaultValue;
	}

	public byte[] getBytes(String key) {
		return (byte[]) mHashMap.get(key);
	}

	public byte[] getBytes( String key, byte[] defaultBytes ) {
		Object obj = mHashMap.get( key );

		if ( null != obj ) {
			return ( (byte[]) obj );
		}
		return defaultBytes;
	}

	public char getChar(String key) {
		return (Character) mHashMap.get(key);
	}

	public char getChar( String key, char defaultChar ) {
		Object obj = mHashMap.get( key );

		if ( null != obj ) {
			return ( (Character) obj ).charValue();
		}
		return defaultChar;
	}

	public double getDouble(String key) {
		return (Double) mHashMap.get(key);
	}

	public double getDouble( String key, double dfDouble ) {
		Object obj = mHashMap.get( key );

		if ( null != obj ) {
			return ( (Double) obj );
		}
		return dfDouble;
	}

	public float getFloat(String key) {
		return (Float) mHashMap.get(key);
	}

	public float getFloat( String key, float dfFloat ) {
		Object obj = mHashMap.get( key );

		if ( null != obj ) {
			return ( (Float) obj );
		}
		return dfFloat;
	}

	public int getInt(String key) {
		return (Integer) mHashMap.get(key);
	}

	public int getInt( String key, int dfInt ) {
		Object obj = mHashMap.get( key );
		
		if ( null != obj ) {
			return ( (Integer) obj );
		}
		return dfInt;
	}

	public long getLong(String key) {
		return (Long) mHashMap.get(key);
	}

	public long getLong( String key, long dfLong ) {
		Object obj = mHashMap.get( key );

		if ( null != obj ) {
			return ( (Long) obj );
		}
		return dfLong;
	}

	public short getShort(String key) {
		return (Short) mHashMap.get(key);
	}

	public short getShort( String key, short dfShort ) {
		Object obj = mHashMap.get( key );

		if ( null != obj ) {
			return ( (Short) obj );
		}
		return dfShort;
	}

	public String getString(String key) {
		return (String) mHashMap.get(key);
	}

	public String getString( String key, String dfString ) {
		Object obj = mHashMap.get( key );

		if ( null != obj ) {
			return (String) obj;
		}
		return dfString;
	}

	public byte[] toBytes() {
		// Only the bytes up to the current position are returned, so after clear() this is an
		// empty array.
		byte[] buffer = new byte[ byteBuffer.position() ];
		System.arraycopy( byteArray, 0, buffer, 0, buffer.length );
		return buffer;
	}

}
