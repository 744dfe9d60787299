/*
 * Holds one member of an ASN.1 set: its value, an optional flag and a default kept as raw bytes.
 * Each constructor goes through init, so an omitted argument becomes a null default and a false
 * optional flag.
 */
package fm.icelink;

class ASN1SetElement
{



		public ASN1SetElement(ASN1Any value)
			{
			init(value, null, false);
			}

		public ASN1SetElement(ASN1Any value, byte[] defaultValue)
			{
			init(value, defaultValue, false);
			}

		public ASN1SetElement(ASN1Any value, byte[] defaultValue, boolean optional)
			{
			init(value, defaultValue, optional);
			}

		private byte[] _default;
		public byte[] getDefault()
		{
		return _default;
		}

		private boolean _optional;
		public boolean getOptional()
		{
		return _optional;
		}

		private ASN1Any _value;
		public ASN1Any getValue()
		{
		return _value;
		}

		public void setDefault(byte[] value)
		{
		_default = value;
		}

		public void setOptional(boolean value)
		{
		_optional = value;
		}

		public void setValue(ASN1Any value)
		{
		_value = value;
		}

		/**
		 * Assigns only through the public setters, so an override of a setter also sees the values
		 * passed to a constructor.
		 */
		private void init(ASN1Any value, byte[] defaultValue, boolean optional)
            {
			setValue(value);
			setOptional(optional);
			setDefault(defaultValue);
            }


}
