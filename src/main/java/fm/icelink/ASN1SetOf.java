/*
 * Encodes an ASN.1 SET OF by encoding each element with getBytes, ordering those encodings with an
 * unsigned byte-wise comparison and concatenating them, so the output does not depend on the order
 * the values were given in. getContents reads the values held by ASN1ArrayOf, so they must be set
 * first, and getProperties reports universal tag 17 as constructed.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.BooleanHolder;
import fm.ByteCollection;
import fm.DoubleFunction;
import fm.IntegerHolder;
import fm.MathAssistant;

import java.util.ArrayList;

class ASN1SetOf<T extends ASN1Any> extends ASN1ArrayOf<T>
{


		public ASN1SetOf(T[] values)
			{
			super.setValues(values);
			}

		public ASN1SetOf()
			{
			}

		/**
		 * Compares lexicographically: the first differing byte decides, otherwise the shorter
		 * array sorts first, e.g. {1,2} before {1,2,3}. A null first argument gives Negative even
		 * when the second is also null.
		 */
		private CompareResult compareByteArrays(byte[] a, byte[] b)
            {
            if (a == null)
                {
                return CompareResult.Negative;
                }
            else if (b == null)
                {
                return CompareResult.Positive;
                }
            else
                {
                for (int i = 0; i < MathAssistant.min(ArrayExtensions.getLength(a),ArrayExtensions.getLength(b)); i++)
                    {
                    // Masking with 0xFF compares bytes as unsigned, so 0x80 (signed -128) ranks
                    // above 0x7F.
                    if ((a[i] & 0xFF) < (b[i] & 0xFF))
                        {
                        return CompareResult.Negative;
                        }
                    else if ((a[i] & 0xFF) > (b[i] & 0xFF))
                        {
                        return CompareResult.Positive;
                        }
                    }
                if (ArrayExtensions.getLength(a) < ArrayExtensions.getLength(b))
                    {
                    return CompareResult.Negative;
                    }
                else if (ArrayExtensions.getLength(a) > ArrayExtensions.getLength(b))
                    {
                    return CompareResult.Positive;
                    }
                else
                    {
                    return CompareResult.Equal;
                    }
                }
            }

		
		public byte[] getContents()
			{
			ArrayList<byte[]> items = new ArrayList<byte[]>();
			for (T t : super.getValues()) 
			{
				items.add(t.getBytes());
			}
			
			// The encoded elements are sorted before being concatenated.
			final ASN1SetOf<T> asn1SetOf = this;
			Sort.quickSort(items, new DoubleFunction <byte[], byte[], CompareResult>() {
                  public CompareResult invoke(byte[] a, byte[] b) {
                	try {
          				return asn1SetOf.compareByteArrays(a, b);
          			} catch (Exception e) {
          				return null;
          			}
                  }
              });

			ByteCollection mem = new ByteCollection();
			for (byte[] bytes : items)
				{
				mem.addRange(bytes);
				}
			return mem.toArray();
			}

		
		public void getProperties(IntegerHolder tag, IntegerHolder tagClass, BooleanHolder constructed, BooleanHolder reserved)
			{
			// Tag 17 is the ASN.1 universal SET tag, and class 0 is the universal class;
			// constructed is true because the contents are themselves complete encodings.
			tag.setValue(17);
			tagClass.setValue(0);
			constructed.setValue(true);
			reserved.setValue(false);
			}


}
