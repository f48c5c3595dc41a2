package de.lanritro.integration.adapter.ccbook.writer;

import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.DescriptorValidationException;
import de.lanritro.integration.adapter.util.descriptor.Item;
import de.lanritro.integration.adapter.util.descriptor.Record;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Per parent item, maps each child name to its processors in arrival order. On the first query
 * after a change, each list is padded with empty processors up to the child's occurs count.
 */
public class RecordRegistry
{

  /**
   * original descriptor of the parent record
   */
  private final Item _descriptor;

  /**
   * Record collection of sub-items of the parent
   */
  private final Map<String, List<RecordProcessor>> records = new Hashtable<String, List<RecordProcessor>>();

  /**
   * text column collection of sub-items of the parent
   */
  private final Map<String, List<ColumnProcessor>> columns = new Hashtable<String, List<ColumnProcessor>>();

  /**
   * a flag indicates whether a sub-record/column has been received thus updates should be done
   * on registry.
   */
  private boolean _dirthy = true;


  /**
   * Constructor
   *
   * @param descr
   */
  public RecordRegistry(final Item descr)
  {
    _descriptor = descr;
  }


  /**
   * registers a record
   *
   * @param recName
   * @param proc
   * @throws DescriptorValidationException
   */
  public void addRecord(final String recName, final RecordProcessor proc, final boolean isLimited) throws DescriptorValidationException
  {
    // Any registration marks the registry dirty, so the next query pads again.
    _dirthy = true;
    if(records.containsKey(recName))
    {
      final List<RecordProcessor> list = records.get(recName);
      list.add(proc);

      // The check runs after the add, so the excess processor is already in the list when the
      // exception is thrown. The first instance of a name is never checked. Example: with occurs
      // 3, the fourth record throws.
      final Record subDescriptor = _descriptor.getRecord(recName);
      final int limit = subDescriptor.isOccursSet() ? subDescriptor.getOccurs() : 1;
      if(isLimited && list.size() > limit)
        throw new DescriptorValidationException("The record " + recName + " occured more than " + limit + " times.");
      return;
    } else
    {
      final List<RecordProcessor> list = new Vector<RecordProcessor>();
      list.add(proc);
      records.put(recName, list);
      return;
    }
  }


  /**
   * registers a text column
   *
   * @param colName
   * @param cproc
   * @throws DescriptorValidationException
   */
  public void addColumn(final String colName, final ColumnProcessor cproc) throws DescriptorValidationException
  {
    _dirthy = true;
    if(columns.containsKey(colName))
    {
      final List<ColumnProcessor> list = columns.get(colName);
      list.add(cproc);

      // Columns are always limited, to occurs or 1.
      final Column subDescriptor = _descriptor.getColumn(colName);
      final int limit = subDescriptor.isOccursSet() ? subDescriptor.getOccurs() : 1;
      if(list.size() > limit)
        throw new DescriptorValidationException("The column " + colName + " occured more than " + limit + " times.");
      return;
    } else
    {
      final List<ColumnProcessor> list = new Vector<ColumnProcessor>();
      list.add(cproc);
      columns.put(colName, list);
      return;
    }
  }


  /**
   * provides iteration over child record processors (data producer)
   *
   * @param recordName
   * @return
   */
  public Iterator<RecordProcessor> recordInstanceIterator(final String recordName)
  {
    // Returns the live list. An unknown name yields an empty iterator.
    completeRegistry();
    final List<RecordProcessor> list = records.get(recordName);
    if(list == null)
      return (new Vector<RecordProcessor>()).iterator();
    return list.iterator();
  }


  /**
   * provides iteration over child column processors (data producer)
   *
   * @param colName
   * @return
   */
  public Iterator<ColumnProcessor> columnInstanceIterator(final String colName)
  {
    completeRegistry();
    final List<ColumnProcessor> list = columns.get(colName);
    if(list == null)
      return (new Vector<ColumnProcessor>()).iterator();
    return list.iterator();
  }


  /**
   * check whether a child (record) is available
   *
   * @param recName name of target record
   * @return TRUE if exists, FALSE otherwise.
   */
  public boolean containsRecord(final String recName)
  {
    completeRegistry();
    return records.containsKey(recName);
  }


  /**
   * check whether a child (column) is available
   *
   * @param colName name of target column
   * @return TRUE if exists, FALSE otherwise.
   */
  public boolean containsColumn(final String colName)
  {
    completeRegistry();
    return columns.containsKey(colName);
  }


  /**
   * lazy initialization of registry - process stops when there is not any updates.
   */
  private void completeRegistry()
  {
    // Queries only happen while flushing, after parsing ends, so placeholders always come after
    // the real instances.
    if(!_dirthy)
      return;

    final Iterator<Object> it = _descriptor.iterator();
    while(it.hasNext())
    {
      final Object obj = it.next();
      if(obj instanceof Column)
      {
        final Column col = (Column) obj;
        int empty_col_count = 0;
        List<ColumnProcessor> _columnList = null;
        if(columns.containsKey(col.getName()))
        {
          _columnList = columns.get(col.getName());
          // A present child without occurs gets no padding. If occurs is exceeded the count is
          // negative and the loop adds nothing.
          empty_col_count = col.isOccursSet() ? col.getOccurs() - _columnList.size() : 0;
        } else
        {
          _columnList = new Vector<ColumnProcessor>();
          columns.put(col.getName(), _columnList);
          // An absent column becomes occurs empty columns, or one when occurs is unset.
          empty_col_count = col.isOccursSet() ? col.getOccurs() : 1;
        }
        for(int i = 0; i < empty_col_count; i++)
          _columnList.add(new ColumnProcessor(col));
      } else if(obj instanceof Record)
      {
        final Record rec = (Record) obj;
        int empty_rec_count = 0;
        List<RecordProcessor> _recList = null;
        if(records.containsKey(rec.getName()))
        {
          _recList = records.get(rec.getName());
          empty_rec_count = rec.isOccursSet() ? rec.getOccurs() - _recList.size() : 0;
        } else if(!rec.isRecordOnFirstLevel())
        {
          _recList = new Vector<RecordProcessor>();
          records.put(rec.getName(), _recList);
          empty_rec_count = rec.isOccursSet() ? rec.getOccurs() : 1;
        }
        if(_recList != null)
        {
          for(int i = 0; i < empty_rec_count; i++)
          {
            _recList.add(new RecordProcessor(rec));
          }
        }
      }
    }
    _dirthy = false;
  }
}
