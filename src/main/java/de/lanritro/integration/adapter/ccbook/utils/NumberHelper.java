package de.lanritro.integration.adapter.ccbook.utils;

import com.ibm.icu.text.DecimalFormat;

import de.lanritro.integration.adapter.util.descriptor.ColumnLength;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

/**
 * Converts between decimal strings and fixed-width digit fields for columns whose decimal point is
 * implied, not written.
 */
public class NumberHelper
{
  /**
   * Null throws, and blank input counts as zero. "Numeric" rejects negative values. The result
   * holds digits only, with the decimal separator removed. Example: length 5, two decimals, "12.3"
   * formats as "00012.30" and is written as "0001230", in the given encoding. A number with more
   * integer digits than the column holds throws.
   */
  public static byte[] numberToByteArray(final String s, final ColumnLength columnLength, final String type,
      final String encoding) throws UnsupportedEncodingException
  {
    if(s==null)
      throw new NullPointerException("string is null");
    
    String num = s;
    if(s.trim().length()==0)
      num="0";
    num = num.trim();
    
    BigDecimal value = BigDecimal.ZERO;
    try
    {
      value = new BigDecimal(num);
    }catch(Exception e)
    {
      throw new RuntimeException("Value "+num+" is not parsable to Number.",e);
    }

    if(type.equals("Numeric") && value.compareTo(BigDecimal.ZERO) == -1)
      throw new RuntimeException("In column are only possitive number values allowed, but the value " + value + " is lower than 0.");

    final String format = getStringFormat(columnLength, type);
    DecimalFormat dec_format = new DecimalFormat(format);
    // The pattern gives every integer digit the column has (signed types one fewer, for the sign)
    // and no maximum, so a number with more digits comes out longer and fails the check below.
    dec_format.setMaximumFractionDigits(columnLength.getAfterDotLength());
    final String formatedNumber = dec_format.format(value);
    // The pattern has no grouping, so only one separator can occur and removing its first
    // occurrence is enough.
    String digits = removeSubString(formatedNumber, "" + dec_format.getDecimalFormatSymbols().getDecimalSeparator());

    // The leading blank that marks a positive "SignedNumeric" value takes the sign's place and
    // is counted.
    if(digits.length()>columnLength.getTotalLength())
      throw new RuntimeException("The value is bigger than the format allows.");
    
    return digits.getBytes(encoding);
  }

  /**
   * pads the number with leading zeros up to the given length, keeping a
   * leading sign in front
   */
  private static String addZerosBeforeTheNumber(final String intPart, final int length)
  {
    // The limit is measured with the sign included, so "-12" padded to 5 gives "-0012".
    final int limit = length - intPart.length();
    String num = intPart;
    char sign = ' ';
    if(num.length() > 0)
    {
      sign = num.charAt(0);
    }
    if(sign == '-' || sign == '+')
    {
      num = num.substring(1);
    }
    for(int i = 0; i < limit; i++)
    {
      num = "0" + num;
    }
    if(sign == '-' || sign == '+')
    {
      num = sign + num;
    }
    return num;
  }
  

  /**
   * Reverse of numberToByteArray. Null reads as zero. Longer input keeps only its rightmost
   * total-length characters. Example: two decimals, "001230" gives "12.30".
   */
  public static String toFormatedString(final String s, final ColumnLength colLength)
  {
    String parsedString = s;
    parsedString = parsedString==null ? "":parsedString;
    
    parsedString = parsedString.trim();
    if(parsedString.length()>colLength.getTotalLength())
      parsedString = parsedString.substring(parsedString.length() - colLength.getTotalLength());
    else
      parsedString = addZerosBeforeTheNumber(parsedString, colLength.getTotalLength());
    
    // Non-numeric text throws NumberFormatException here.
    BigDecimal num = new BigDecimal(parsedString);
    num = num.movePointLeft(colLength.getAfterDotLength());
    
    return num.toPlainString();
  }
  
  
  /**
   * builds the DecimalFormat pattern for the column; signed types reserve the
   * first digit position for the sign
   */
  private static String getStringFormat(final ColumnLength colLength, final String type)
  {
    String format = "";
    String pattern = "";
    for(int i = 0; i < colLength.getLength(); i++)
    {
      if(!(i == 0 && (type.equals("SignedNumeric") || type.equals("SignedNumericWithForcedSign"))))
      {
        pattern += "0";
      }
    }
    if(colLength.getAfterDotLength() > 0)
    {
      pattern += ".";
    }
    for(int i = 0; i < colLength.getAfterDotLength(); i++)
    {
      pattern += "0";
    }
    format = pattern;
    // Example: length 3 with two decimals gives " 00.00;-00.00", where the blank stands for the
    // positive sign.
    if(type.equals("SignedNumeric"))
    {
      format = " " + pattern + ";-" + pattern;
    }else if(type.equals("SignedNumericWithForcedSign"))
    {
      format = "+" + pattern + ";-" + pattern;
    }
    
    return format;
  }
  
  
  /**
   * Removes only the first occurrence and returns the source unchanged when it is absent.
   */
  private static String removeSubString(final String source, final String removedString)
  {
    String result = source;
    if(source.indexOf(removedString)!=-1)
    {
      int index = source.indexOf(removedString);
      String begin = source.substring(0, index);
      String after = source.substring(index+removedString.length());
      result = begin+after;
    }
    return result;
  }
}
