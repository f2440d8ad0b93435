// Stand-in for the college portal server (www.portal.example, www.app-portal.example), which can't be had here.
package portalstub;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves both portal hosts' paths on 127.0.0.1, keeps what it is sent in memory and answers from it;
 * news and group chat are read from the data file on every request.
 */
public class PortalServer
{
    private static final int PAGE_SIZE = 10;
    private static final int PHONE_CHANGE_LIMIT = 3;
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataFile;
    private final SecureRandom random = new SecureRandom();

    // All state below is guarded by this.
    private final List<Object> leads = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<Object>> outbox = new HashMap<>();
    private final Map<String, Map<String, Object>> users = new HashMap<>();
    private final List<Map<String, Object>> questions = new ArrayList<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private long lastQuestionId;
    private int lastPicture;

    private PortalServer( int port, File dataFile ) throws IOException
    {
        this.dataFile = dataFile;
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
        executor = Executors.newCachedThreadPool();
        server.setExecutor( executor );
        server.createContext( "/", this::handle );
        server.start();
    }

    public static PortalServer start( int port, File dataFile )
    {
        try
        {
            return new PortalServer( port, dataFile );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "portal stand-in can't listen on port " + port, e );
        }
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop( 0 );
        executor.shutdown();
    }

    public static void main( String[] args )
    {
        if ( args.length != 2 )
        {
            System.err.println( "usage: PortalServer <port> <data file>" );
            System.exit( 2 );
        }
        PortalServer portal = start( Integer.parseInt( args[0] ), new File( args[1] ) );
        System.out.println( portal.url() );
    }

    /** A reply: status, content type and body. */
    private static final class Reply
    {
        final int status;
        final String type;
        final byte[] body;

        Reply( int status, String type, byte[] body )
        {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle( HttpExchange exchange ) throws IOException
    {
        Reply reply;
        try
        {
            reply = route( exchange );
        }
        catch ( IllegalArgumentException e )
        {
            reply = json( 400, map( "error", e.getMessage() ) );
        }
        catch ( Exception e )
        {
            reply = json( 500, map( "error", String.valueOf( e ) ) );
        }
        exchange.getResponseHeaders().set( "Content-Type", reply.type );
        exchange.sendResponseHeaders( reply.status, reply.body.length == 0 ? -1 : reply.body.length );
        try ( OutputStream out = exchange.getResponseBody() )
        {
            out.write( reply.body );
        }
    }

    private Reply route( HttpExchange exchange ) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        boolean post = "POST".equals( method );
        if ( !post && !"GET".equals( method ) )
        {
            return notAllowed();
        }
        if ( path.startsWith( "/media/" ) && !post )
        {
            return picture( path.substring( "/media/".length() ) );
        }
        if ( path.length() > 1 && path.endsWith( "/" ) )
        {
            path = path.substring( 0, path.length() - 1 );
        }
        Map<String, String> query = form( exchange.getRequestURI().getRawQuery() );
        String body = post ? new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ) : "";
        String host = exchange.getRequestHeaders().getFirst( "Host" );
        if ( host == null )
        {
            host = "127.0.0.1:" + server.getAddress().getPort();
        }

        if ( path.matches( "/api/lms/[^/]+/v1" ) )
        {
            return post ? addLeads( body ) : leads();
        }
        switch ( path )
        {
            case "/api/1/send-otp":
                return post ? sendOtp( form( body ) ) : notAllowed();
            case "/api/1/outbox":
                return post ? notAllowed() : outbox( query.getOrDefault( "phone", "" ) );
            case "/api/1/verify-otp":
                return post ? verifyOtp( form( body ) ) : notAllowed();
            case "/api/1/questions":
                return post ? addQuestion( form( body ) ) : questions( query, host );
            case "/api/1/news":
                return post ? notAllowed() : news();
            case "/api/1/group-chat":
                return post ? notAllowed() : groupChat();
            case "/api/1/profile":
                return post ? updateProfile( form( body ) ) : notAllowed();
            case "/api/1/profile/picture":
                return post ? uploadPicture( form( body ), host ) : notAllowed();
            default:
                return json( 404, map( "error", "not found" ) );
        }
    }

    // LMS leads

    private synchronized Reply addLeads( String body )
    {
        Object parsed = parse( body );
        if ( !( parsed instanceof List ) )
        {
            throw new IllegalArgumentException( "body must be a JSON array of leads" );
        }
        List<?> batch = (List<?>) parsed;
        for ( Object lead : batch )
        {
            Object phone = lead instanceof Map ? ( (Map<?, ?>) lead ).get( "phone_no" ) : null;
            if ( phone == null || String.valueOf( phone ).trim().isEmpty() )
            {
                return text( "ERROR: phone_no missing" );
            }
        }
        leads.addAll( batch );
        return json( 200, map( "status", "OK", "stored", batch.size() ) );
    }

    private synchronized Reply leads()
    {
        return json( 200, leads );
    }

    // OTP

    private synchronized Reply sendOtp( Map<String, String> form )
    {
        String phone = form.getOrDefault( "phone", "" ).trim();
        if ( phone.isEmpty() )
        {
            return json( 400, map( "error", "phone missing" ) );
        }
        int digits = 4 + random.nextInt( 3 );
        int low = (int) Math.pow( 10, digits - 1 );
        String code = String.valueOf( low + random.nextInt( 9 * low ) );
        codes.put( phone, code );
        outbox.computeIfAbsent( phone, p -> new ArrayList<>() )
                .add( map( "sender", "OTPSVC", "to", phone, "body", "Your college guide code is -" + code + "- ." ) );
        return json( 200, map( "status", "sent" ) );
    }

    private synchronized Reply outbox( String phone )
    {
        return json( 200, outbox.getOrDefault( phone.trim(), List.of() ) );
    }

    private synchronized Reply verifyOtp( Map<String, String> form )
    {
        String phone = form.getOrDefault( "phone", "" ).trim();
        String otp = form.getOrDefault( "otp", "" ).trim();
        String code = codes.get( phone );
        if ( code == null || !code.equals( otp ) )
        {
            return json( 200, map( "status", "failed", "error", "invalid code" ) );
        }
        codes.remove( phone );
        Map<String, Object> user = users.computeIfAbsent( phone,
                p -> map( "name", "", "phone", p, "picture", "", "limit", 0 ) );
        return json( 200, map( "status", "verified", "user", user ) );
    }

    // Questions

    private synchronized Reply questions( Map<String, String> query, String host )
    {
        int page = Integer.parseInt( query.getOrDefault( "page", "1" ) );
        if ( page < 1 )
        {
            throw new IllegalArgumentException( "page starts at 1" );
        }
        int from = Math.min( ( page - 1 ) * PAGE_SIZE, questions.size() );
        int to = Math.min( from + PAGE_SIZE, questions.size() );
        String next = null;
        if ( to < questions.size() )
        {
            String institute = query.get( "institute_id" );
            next = "http://" + host + "/api/1/questions/?"
                    + ( institute == null ? "" : "institute_id=" + URLEncoder.encode( institute, StandardCharsets.UTF_8 ) + "&" )
                    + "page=" + ( page + 1 );
        }
        return json( 200, map( "results", new ArrayList<>( questions.subList( from, to ) ), "next", next ) );
    }

    private synchronized Reply addQuestion( Map<String, String> form )
    {
        String title = form.getOrDefault( "title", "" ).trim();
        String description = form.getOrDefault( "description", "" ).trim();
        if ( title.isEmpty() || description.isEmpty() )
        {
            return json( 400, map( "error", "title and description required" ) );
        }
        Map<String, Object> question = map( "id", ++lastQuestionId, "title", title,
                "description", description, "answers_count", 0 );
        questions.add( 0, question );
        return json( 200, question );
    }

    // News and group chat, from the data file

    private Reply news() throws IOException
    {
        List<Object> news = new ArrayList<>( list( data().get( "news" ) ) );
        news.sort( Comparator.comparingLong( ( Object item ) -> number( item, "timestamp" ) ).reversed() );
        return json( 200, map( "results", news ) );
    }

    private Reply groupChat() throws IOException
    {
        Object chat = data().get( "group_chat" );
        Map<?, ?> chatMap = chat instanceof Map ? (Map<?, ?>) chat : Map.of();
        List<Object> messages = new ArrayList<>( list( chatMap.get( "messages" ) ) );
        messages.sort( Comparator.comparingLong( ( Object item ) -> number( item, "time" ) ) );
        return json( 200, map( "group", chatMap.get( "group" ), "messages", messages ) );
    }

    private Map<?, ?> data() throws IOException
    {
        Object data = parse( Files.readString( dataFile.toPath(), StandardCharsets.UTF_8 ) );
        if ( !( data instanceof Map ) )
        {
            throw new IOException( "data file is not a JSON object: " + dataFile );
        }
        return (Map<?, ?>) data;
    }

    private static List<?> list( Object value )
    {
        return value instanceof List ? (List<?>) value : List.of();
    }

    private static long number( Object item, String key )
    {
        Object value = item instanceof Map ? ( (Map<?, ?>) item ).get( key ) : null;
        return value instanceof Number ? ( (Number) value ).longValue() : 0;
    }

    // Profile

    private synchronized Reply updateProfile( Map<String, String> form )
    {
        Map<String, Object> user = users.get( form.getOrDefault( "phone", "" ).trim() );
        if ( user == null )
        {
            return json( 404, map( "error", "unknown user" ) );
        }
        String newPhone = form.getOrDefault( "phone_no", "" ).trim();
        if ( !newPhone.isEmpty() && !newPhone.equals( user.get( "phone" ) ) )
        {
            int phoneChanges = ( (Number) user.get( "limit" ) ).intValue();
            if ( phoneChanges >= PHONE_CHANGE_LIMIT )
            {
                return json( 400, map( "error", "phone change limit reached" ) );
            }
            users.remove( user.get( "phone" ) );
            user.put( "phone", newPhone );
            user.put( "limit", phoneChanges + 1 );
            users.put( newPhone, user );
        }
        if ( form.containsKey( "name" ) )
        {
            user.put( "name", form.get( "name" ).trim() );
        }
        return json( 200, map( "user", user ) );
    }

    private synchronized Reply uploadPicture( Map<String, String> form, String host )
    {
        Map<String, Object> user = users.get( form.getOrDefault( "phone", "" ).trim() );
        if ( user == null )
        {
            return json( 404, map( "error", "unknown user" ) );
        }
        String picture = form.getOrDefault( "picture", "" );
        if ( picture.isEmpty() )
        {
            return json( 400, map( "error", "picture missing" ) );
        }
        String file = "picture-" + ( ++lastPicture ) + ".jpg";
        media.put( file, Base64.getMimeDecoder().decode( picture ) );
        user.put( "picture", "http://" + host + "/media/" + file );
        return json( 200, map( "user", user ) );
    }

    private synchronized Reply picture( String file )
    {
        byte[] bytes = media.get( file );
        if ( bytes == null )
        {
            return json( 404, map( "error", "not found" ) );
        }
        return new Reply( 200, "image/jpeg", bytes );
    }

    // Helpers

    private static Map<String, String> form( String raw )
    {
        Map<String, String> values = new LinkedHashMap<>();
        if ( raw == null || raw.isEmpty() )
        {
            return values;
        }
        for ( String pair : raw.split( "&" ) )
        {
            int eq = pair.indexOf( '=' );
            String key = eq < 0 ? pair : pair.substring( 0, eq );
            String value = eq < 0 ? "" : pair.substring( eq + 1 );
            values.put( URLDecoder.decode( key, StandardCharsets.UTF_8 ), URLDecoder.decode( value, StandardCharsets.UTF_8 ) );
        }
        return values;
    }

    /** JSON text as maps, lists, strings and numbers; text that is not JSON is a bad request. */
    private static Object parse( String text )
    {
        try
        {
            return JSON.readValue( text, Object.class );
        }
        catch ( JsonProcessingException e )
        {
            throw new IllegalArgumentException( "bad JSON: " + e.getOriginalMessage() );
        }
    }

    private static Map<String, Object> map( Object... keysAndValues )
    {
        Map<String, Object> map = new LinkedHashMap<>();
        for ( int i = 0; i < keysAndValues.length; i += 2 )
        {
            map.put( (String) keysAndValues[i], keysAndValues[i + 1] );
        }
        return map;
    }

    // Callers that reply with stored objects hold the lock, so these are turned into text under it.
    private static Reply json( int status, Object value )
    {
        try
        {
            return new Reply( status, "application/json; charset=utf-8", JSON.writeValueAsBytes( value ) );
        }
        catch ( JsonProcessingException e )
        {
            throw new IllegalStateException( e );
        }
    }

    private static Reply text( String text )
    {
        return new Reply( 200, "text/plain; charset=utf-8", text.getBytes( StandardCharsets.UTF_8 ) );
    }

    private static Reply notAllowed()
    {
        return json( 405, map( "error", "method not allowed" ) );
    }
}
