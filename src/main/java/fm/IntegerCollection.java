package fm;

import java.util.Arrays;

///
/// Represents a collection of fixed <see cref="System.Int32"/> values.
/// Use this collection instead of the native collection types.
///
public class IntegerCollection
{
    private int _length;
    private int[] _list;

    ///
    /// Adds an item to the end of the collection.
    ///
    public void add(int value_)
    {
        try
        {
            append(value_);
        }
        catch (Exception e)
        {
            fm.Log.error("Could not add(int).", e);
        }
    }

    ///
    /// Adds a range of items to the end of the collection.
    ///
    public void addRange(int[] values)
    {
        if (values != null)
        {
            try
            {
                append(values, values.length);
            }
            catch (Exception e)
            {
                fm.Log.error("Could not addRange(int[]).", e);
            }
        }
    }

    ///
    /// Adds a range of items to the end of the collection.
    ///
    public void addRange(fm.IntegerCollection values)
    {
        if (values != null)
        {
            try
            {
                append(values._list, values._length);
            }
            catch (Exception e)
            {
                fm.Log.error("Could not addRange(IntegerCollection).", e);
            }
        }
    }

    ///
    /// Initializes a new instance of the <see cref="IntegerCollection"/> class.
    ///
    public IntegerCollection()
    {
    }

    ///
    /// Initializes a new instance of the <see cref="IntegerCollection"/> class.
    ///
    public IntegerCollection(int[] values)
    {
        addRange(values);
    }

    ///
    /// Gets the item at the specified index.
    ///
    public int get(int index)
    {
        return (_list != null && index >= 0 && index < _length ? _list[index] : 0);
    }

    ///
    /// Gets the count of items contained in the collection.
    ///
    public int getCount()
    {
        return _length;
    }

    ///
    /// Gets a range of items from the collection starting at the specified index with the specified length.
    ///
    public int[] getRange(int index, int length)
    {
        return Arrays.copyOfRange(_list == null ? new int[0] : _list, index, length + index);
    }

    ///
    /// Inserts a range of items into the collection at the specified index.
    ///
    public void insertRange(int index, int[] collection)
    {
        if (collection != null)
        {
            try
            {
                insert(collection, collection.length, index);
            }
            catch (Exception e)
            {
                fm.Log.error("Could not insertRange(int,int[]).", e);
            }
        }
    }

    ///
    /// Inserts a range of items into the collection at the specified index.
    ///
    public void insertRange(int index, IntegerCollection collection)
    {
        if (collection != null)
        {
            try
            {
                insert(collection._list, collection._length, index);
            }
            catch (Exception e)
            {
                fm.Log.error("Could not insertRange(int,IntegerCollection).", e);
            }
        }
    }

    ///
    /// Removes the range of items at the specified index with the specified length.
    ///
    public void removeRange(int index, int length)
    {
        try
        {
            remove(length, index);
        }
        catch (Exception e)
        {
            fm.Log.error("Could not removeRange(int,int).", e);
        }
    }

    ///
    /// Converts the IntegerCollection to an array with just the items belonging to the collection.
    ///
    public int[] toArray()
    {
        if (_list == null)
        {
            return new int[0];
        }
        else if (_list.length == _length)
        {
            return _list.clone();
        }
        else
        {
            return getRange(0, _length);
        }
    }

    private void append(int value_)
    {
        if (_list == null)
        {
            _list = new int[4];
            _list[0] = value_;
            _length = 1;
        }
        else
        {
            int newSize;
            if ((newSize = (_length + 1)) > _list.length)
            {
                int[] newList = createBiggerArray(newSize);
                System.arraycopy(_list, 0, newList, 0, _list.length);
                _list = newList;
            }
            _list[_length] = value_;
            _length++;
        }
    }

    private void append(int[] values, int length)
    {
        if (values != null)
        {
            if (_list == null)
            {
                _list = Arrays.copyOf(values, length);
                _length = length;
            }
            else
            {
                int newSize;
                if ((newSize = (_length + length)) > _list.length)
                {
                    int[] newList = createBiggerArray(newSize);
                    System.arraycopy(_list, 0, newList, 0, _list.length);
                    _list = newList;
                }
                System.arraycopy(values, 0, _list, _length, length);
                _length += length;
            }
        }
    }

    private void insert(int[] values, int length, int index)
    {
        if (values != null)
        {
            if (_list == null)
            {
                _list = Arrays.copyOf(values, length);
                _length = length;
            }
            else
            {
                int right = _length - index;
                int newSize;
                if ((newSize = (_length + length)) > _list.length)
                {
                    int[] newList = createBiggerArray(newSize);
                    System.arraycopy(_list, 0, newList, 0, index);
                    System.arraycopy(values, 0, newList, index + 0, length);
                    System.arraycopy(_list, index, newList, (index + 0) + length, right);
                    _list = newList;
                }
                else
                {
                    System.arraycopy(_list, index, _list, index + length, right);
                    System.arraycopy(values, 0, _list, index, length);
                }
                _length += length;
            }
        }
    }

    private void remove(int length, int index)
    {
        if (_list != null)
        {
            int right = _length - (index + length);
            System.arraycopy(_list, index + length, _list, index, right);
            _length -= length;
        }
    }

    private int[] createBiggerArray(int size)
    {
        //Doubles the current capacity until the requested size fits.
        int newCapacity = Math.max(_list.length, 1);
        while (newCapacity < size)
        {
            newCapacity = (newCapacity * 2);
        }
        return new int[newCapacity];
    }
}
