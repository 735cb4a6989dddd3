/*
 * Adapts WorldCoords to java.text.Format: formatting appends the coordinates' own string form, and
 * parsing splits text at a configurable separator character and reads an epoch label. The generic
 * format and parseObject overrides hand off to the typed methods, and parseObject turns a
 * ParseException into a null result. Parsing reads from the ParsePosition index to the end of the
 * text. On success it moves the index past the epoch label; on failure it records the start as the
 * error index and leaves the index where it was.
 */
package es.telnotra.osiris.maskdesigner.formats;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.regex.Pattern;

import jsky.coords.WorldCoords;

public class WorldCoordsFormat extends Format
{
    /**
     * Only parse uses this; formatting ignores it.
     */
    private char separator;

    public WorldCoordsFormat(char separator)
    {
        this.separator = separator;
    }

    public WorldCoordsFormat()
    {
        separator = ',';
    }

    public String format(WorldCoords wcs)
    {
        return format(wcs, new StringBuffer(), new FieldPosition(0)).toString();
    }

    public StringBuffer format(WorldCoords wcs, StringBuffer toAppendTo,
            FieldPosition pos)
    {
        // No field positions are tracked, so the position is reset to an empty range at 0.
        pos.setBeginIndex(0);
        pos.setEndIndex(0);
        toAppendTo.append(wcs.toString());
        return toAppendTo;
    }

    @Override
    public final StringBuffer format(Object obj, StringBuffer toAppendTo,
            FieldPosition pos)
    {
        if (obj instanceof WorldCoords)
        {
            return format((WorldCoords) obj, toAppendTo, pos);
        }
        throw new IllegalArgumentException(
                "Cannot format given Object as a WoorldCoords");
    }

    @Override
    public final Object parseObject(String source, ParsePosition pos)
    {
        try
        {
            // On failure parse has already set the error index, so callers can still read where it
            // failed.
            return parse(source, pos);
        }
        catch (ParseException pe)
        {
            return null;
        }
    }

    public WorldCoords parse(String text) throws ParseException
    {
        return parse(text, new ParsePosition(0));
    }

    public WorldCoords parse(String text, ParsePosition pos)
            throws ParseException
    {
        int start = pos.getIndex();

        int oldStart = start;
        int textLength = text.length();
        String substring = text.substring(start, textLength);
        
        int separatorIndex = substring.indexOf(separator);
        int epochIndex = substring.indexOf("J2000");
        int B1950Index = substring.indexOf("B1950");
        
        // J2000 takes precedence when both labels occur; with neither, epoch -1 sends the text to
        // the rejection branch even if the separator is present.
        double epoch = 2000.0;
        if (epochIndex == -1 && B1950Index != -1)
        {
            epoch = 1950.0;
            epochIndex = B1950Index;
        }
        else if (epochIndex == -1 && B1950Index == -1)
        {
            epoch = -1;
        }
        

        if ((separatorIndex != -1) && (epoch >= 0))
        {
            StringBuffer regexp = new StringBuffer(1);
            regexp.append(separator);

            // Limit 2 splits at the first separator only, and quoting makes characters such as '.'
            // or '|' match literally; the second part keeps everything after it, epoch label
            // included.
            String[] radec = substring.split(Pattern.quote(new String(regexp)), 2);
            if (radec.length < 2)
            {
                pos.setErrorIndex(start);
                pos.setIndex(oldStart);
                throw new ParseException("not enough data", start);
            }
            else
            {
                try
                {
                	// The 5 is the length of either epoch label. For "10:00:00,+20:00:00 J2000"
                	// read from index 0, J2000 is at 19, so the index moves to 24, the end of the
                	// text.
                	pos.setIndex(start + epochIndex + 5);
                    return new WorldCoords(radec[0], radec[1], epoch);
                }
                catch (Exception e)
                {
                    pos.setErrorIndex(start);
                    pos.setIndex(oldStart);
                    throw new ParseException(
                            "could not create WorldCoords object", start);
                }
            }
        }
        else
        {
            pos.setErrorIndex(start);
            pos.setIndex(oldStart);
            throw new ParseException("no seperator found", start);
        }
    }

    @Override
    public AttributedCharacterIterator formatToCharacterIterator(Object obj)
    {
        if (obj instanceof WorldCoords)
        {
            String s = format((WorldCoords) obj);
            return new AttributedString(s).getIterator();
        }
        else if (obj == null)
        {
            throw new NullPointerException(
                    "formatToCharacterIterator must be passed non-null object");
        }
        else
        {
            throw new IllegalArgumentException(
                    "Cannot format given Object as a WorldCoords");
        }

    }

}
