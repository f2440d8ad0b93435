// Stand-in for the college portal server: part of the small server that replaces it.
package portalstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tiny JSON reader and writer for the portal stand-in. Objects are LinkedHashMaps, arrays are
 * ArrayLists, numbers are Long or Double.
 */
final class Json
{
    private final String text;
    private int pos;

    private Json( String text )
    {
        this.text = text;
    }

    static Object parse( String text )
    {
        Json reader = new Json( text );
        Object value = reader.value();
        reader.skipSpace();
        if ( reader.pos != text.length() )
        {
            throw reader.error( "trailing text" );
        }
        return value;
    }

    static String write( Object value )
    {
        StringBuilder out = new StringBuilder();
        write( value, out );
        return out.toString();
    }

    private static void write( Object value, StringBuilder out )
    {
        if ( value == null )
        {
            out.append( "null" );
        }
        else if ( value instanceof Map )
        {
            out.append( '{' );
            boolean first = true;
            for ( Map.Entry<?, ?> entry : ( (Map<?, ?>) value ).entrySet() )
            {
                if ( !first )
                {
                    out.append( ',' );
                }
                first = false;
                writeString( String.valueOf( entry.getKey() ), out );
                out.append( ':' );
                write( entry.getValue(), out );
            }
            out.append( '}' );
        }
        else if ( value instanceof List )
        {
            out.append( '[' );
            boolean first = true;
            for ( Object item : (List<?>) value )
            {
                if ( !first )
                {
                    out.append( ',' );
                }
                first = false;
                write( item, out );
            }
            out.append( ']' );
        }
        else if ( value instanceof Number || value instanceof Boolean )
        {
            out.append( value );
        }
        else
        {
            writeString( value.toString(), out );
        }
    }

    private static void writeString( String s, StringBuilder out )
    {
        out.append( '"' );
        for ( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            switch ( c )
            {
                case '"': out.append( "\\\"" ); break;
                case '\\': out.append( "\\\\" ); break;
                case '\n': out.append( "\\n" ); break;
                case '\r': out.append( "\\r" ); break;
                case '\t': out.append( "\\t" ); break;
                default:
                    if ( c < 0x20 )
                    {
                        out.append( String.format( "\\u%04x", (int) c ) );
                    }
                    else
                    {
                        out.append( c );
                    }
            }
        }
        out.append( '"' );
    }

    private Object value()
    {
        skipSpace();
        if ( pos >= text.length() )
        {
            throw error( "unexpected end" );
        }
        char c = text.charAt( pos );
        if ( c == '{' )
        {
            return object();
        }
        if ( c == '[' )
        {
            return array();
        }
        if ( c == '"' )
        {
            return string();
        }
        if ( text.startsWith( "true", pos ) )
        {
            pos += 4;
            return Boolean.TRUE;
        }
        if ( text.startsWith( "false", pos ) )
        {
            pos += 5;
            return Boolean.FALSE;
        }
        if ( text.startsWith( "null", pos ) )
        {
            pos += 4;
            return null;
        }
        return number();
    }

    private Map<String, Object> object()
    {
        Map<String, Object> map = new LinkedHashMap<>();
        pos++;
        skipSpace();
        if ( peek() == '}' )
        {
            pos++;
            return map;
        }
        while ( true )
        {
            skipSpace();
            if ( peek() != '"' )
            {
                throw error( "expected name" );
            }
            String key = string();
            skipSpace();
            if ( peek() != ':' )
            {
                throw error( "expected ':'" );
            }
            pos++;
            map.put( key, value() );
            skipSpace();
            char c = peek();
            pos++;
            if ( c == '}' )
            {
                return map;
            }
            if ( c != ',' )
            {
                throw error( "expected ',' or '}'" );
            }
        }
    }

    private List<Object> array()
    {
        List<Object> list = new ArrayList<>();
        pos++;
        skipSpace();
        if ( peek() == ']' )
        {
            pos++;
            return list;
        }
        while ( true )
        {
            list.add( value() );
            skipSpace();
            char c = peek();
            pos++;
            if ( c == ']' )
            {
                return list;
            }
            if ( c != ',' )
            {
                throw error( "expected ',' or ']'" );
            }
        }
    }

    private String string()
    {
        StringBuilder out = new StringBuilder();
        pos++;
        while ( true )
        {
            if ( pos >= text.length() )
            {
                throw error( "unterminated string" );
            }
            char c = text.charAt( pos++ );
            if ( c == '"' )
            {
                return out.toString();
            }
            if ( c != '\\' )
            {
                out.append( c );
                continue;
            }
            char e = peek();
            pos++;
            switch ( e )
            {
                case 'n': out.append( '\n' ); break;
                case 'r': out.append( '\r' ); break;
                case 't': out.append( '\t' ); break;
                case 'b': out.append( '\b' ); break;
                case 'f': out.append( '\f' ); break;
                case 'u':
                    if ( pos + 4 > text.length() )
                    {
                        throw error( "bad escape" );
                    }
                    out.append( (char) Integer.parseInt( text.substring( pos, pos + 4 ), 16 ) );
                    pos += 4;
                    break;
                default: out.append( e );
            }
        }
    }

    private Number number()
    {
        int start = pos;
        while ( pos < text.length() && "+-0123456789.eE".indexOf( text.charAt( pos ) ) >= 0 )
        {
            pos++;
        }
        String s = text.substring( start, pos );
        if ( s.isEmpty() )
        {
            throw error( "unexpected character" );
        }
        try
        {
            if ( s.contains( "." ) || s.contains( "e" ) || s.contains( "E" ) )
            {
                return Double.valueOf( s );
            }
            return Long.valueOf( s );
        }
        catch ( NumberFormatException e )
        {
            throw error( "bad number" );
        }
    }

    private char peek()
    {
        if ( pos >= text.length() )
        {
            throw error( "unexpected end" );
        }
        return text.charAt( pos );
    }

    private void skipSpace()
    {
        while ( pos < text.length() && Character.isWhitespace( text.charAt( pos ) ) )
        {
            pos++;
        }
    }

    private IllegalArgumentException error( String message )
    {
        return new IllegalArgumentException( "bad JSON at " + pos + ": " + message );
    }
}
