/*
 * Turns a JSON search answer or a JSON error message into JSONAnswer or ErrorMessage objects using
 * a streaming JsonParser, reading one event at a time instead of building a tree. parse reads the
 * top-level object and passes the infos, results and facets values to parseInfo, parseResults and
 * parseFacets. Those descend into attributes, text segments, sort data, CSLs, per-source infos,
 * timestamps and indexing dates. Each helper either checks the opening event itself or receives
 * the event its caller already read. The list helpers accept either one object or an array of
 * objects. Unknown keys are skipped, and an unexpected event raises ParsingException carrying a
 * prefix built from the key path, such as "results_attributes_text".
 */
package com.lanvebex.federated_search.search_utils.answer;

import static com.lanvebex.federated_search.JSONUtils.parseNextKey;
import static com.lanvebex.federated_search.JSONUtils.skipUnknownKey;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.search_utils.ErrorMessage;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer.IndexingDate;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer.Infos;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer.SourceInfo;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer.Timestamp;
import com.lanvebex.federated_search.search_utils.answer.JSONHit.CSL;
import com.lanvebex.federated_search.search_utils.answer.JSONHit.HitAttribute;
import com.lanvebex.federated_search.search_utils.answer.JSONHit.HitSortInfo;
import com.lanvebex.federated_search.search_utils.answer.JSONHit.HitTextType;

import jakarta.json.stream.JsonParser;
import jakarta.json.stream.JsonParser.Event;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SearchAnswerParser implements SearchAnswerConstant
{

	/** Parse an Error message given as a JSON string containing an "error" object.
	 * @param error the JSON message
	 * @return the parsed error
	 * @throws ParsingException 
	 * */
	public static ErrorMessage parseError(String error) throws ParsingException
	{
		// Encodes the string as UTF-8 and parses it as a stream. A null string fails with
		// NullPointerException before any parsing.
		return  parseError( new ByteArrayInputStream(error.getBytes(StandardCharsets.UTF_8)) );
	}

	
	/**
	 * Expects a top-level object with an "error" key whose value is an object; other top-level
	 * keys are skipped. If "error" appears twice, the later one wins. If it never appears,
	 * ParsingException is thrown after the whole object has been read.
	 */
	public static ErrorMessage parseError(InputStream istream) throws ParsingException
	{	
		final String prefix = "error";			
		try (JsonParser jsParser = JSONUtils.PARSER_FACTORY.createParser( istream ))
		{
			if( jsParser.next() != Event.START_OBJECT )
			{
				throw new ParsingException( prefix );
			}
			
			ErrorMessage ret = null;
			String key;
			while( (key = parseNextKey( jsParser, prefix )) != null )
			{
				switch( key )
				{
				case error:
					// The empty prefix makes field errors report as "_errorCode" or
					// "_errorMessage".
					ret = parseError( jsParser, "" );	
					break;
				default:
					skipUnknownKey( jsParser, prefix, key );
				}
			}
			if( ret == null )
				throw new ParsingException("no \"error\" key found in message");
				
			return ret;
		}
	}
	
	/**
	 * Reads the next event itself, so it must be called with the parser positioned just before the
	 * error object's START_OBJECT. Fields absent from the object stay as empty strings in the
	 * ErrorMessage.
	 */
	private static ErrorMessage parseError(final JsonParser json, final String parsingPrefix) throws ParsingException
	{
		if( json.next() != Event.START_OBJECT )
		{
			throw new ParsingException( parsingPrefix );
		}

		String error = "";
		String message = "";
		String key;
		while( (key = parseNextKey( json, parsingPrefix )) != null )
		{
			switch( key )
			{
			case errorCode:
				error = JSONUtils.parseString( json, parsingPrefix + "_errorCode" );
				break;
			case errorMessage:
				message = JSONUtils.parseString( json, parsingPrefix + "_errorMessage" );
				break;
			default:
				skipUnknownKey( json, parsingPrefix, key );
			}
		}
		
		return new ErrorMessage( error, message );
	}
	
	/**
	 * Accepts either one timestamp object or an array of them, adding each into the shared ret map
	 * keyed by vault name. Example: [{"vault":"a","unixtime":5},{"time":"t"}] yields "a" with
	 * unixtime 5 and "" with time "t". A repeated vault name overwrites the earlier entry.
	 */
	private static Map<String,Timestamp> parseTimestamp(  final Map<String,Timestamp> ret
													,final Event event
													,JsonParser json, final String prefix ) throws ParsingException
	{
		if( event == JsonParser.Event.START_ARRAY )
		{
			Event eventKey;
			// The loop stops at the first event that is not an object. Anything other than
			// END_ARRAY at that point, such as a bare string element, is rejected.
			while( (eventKey = json.next()) == JsonParser.Event.START_OBJECT )
			{
				parseTimestamp( ret, eventKey, json, prefix );
			}
			if( eventKey != JsonParser.Event.END_ARRAY) throw new ParsingException( prefix );
		}
		else
		{
			if( event == JsonParser.Event.START_OBJECT )
			{
				String key;
				String vaultName = "";
				Timestamp timestamp = new Timestamp();
				while( (key = parseNextKey (json, prefix)) != null )
				{
					switch( key )
					{
					case vault:
						vaultName = JSONUtils.parseString( json, prefix + "_vault" );
						break;
					case time:
						timestamp.time = JSONUtils.parseString( json, prefix + "_time" );
						break;
					case unixtime:
						timestamp.unixtime = JSONUtils.parseLong( json, prefix + "_unixtime" );
						break;
					default:
						skipUnknownKey( json, prefix, key );
					}

				}

				// But the Vault can be "" if not it's needed
				ret.put( vaultName, timestamp );
			}
			else
			{
				throw new ParsingException( prefix );
			}
		}

		return ret;
	}
	
	/**
	 * Every key other than "error" is taken as a name whose value is read as a long and stored in
	 * ret.date. Example: {"v1":100,"error":{...}} gives date {v1=100} and sets ret.error.
	 */
	private static IndexingDate parseIndexingDate(JsonParser json, final String prefix) throws ParsingException
	{
		if( json.next() != Event.START_OBJECT )
		{
			throw new ParsingException( prefix );
		}

		IndexingDate ret = new IndexingDate();
		String key;
		while( (key = parseNextKey (json, prefix)) != null )
		{
			switch( key )
			{
			case error:
				ret.error = parseError( json, prefix + "_error" );
				break;
			default:
				long date = JSONUtils.parseLong( json, prefix + "_" + key );
				ret.date.put( key, date );
			}
		}
		return ret;
	}

	/**
	 * Returns true when the key is a known source field and its value has been consumed. On false
	 * the value is still unread, so the caller must consume or skip it. Both per-source entries
	 * and the top-level Infos are filled through this method.
	 */
	private final static boolean parseSourceInfo( final String key, final JsonParser json, final String prefix, final SourceInfo out ) throws ParsingException
	{
		boolean ret = true;
		switch( key )
		{
		case sourceName:
			out.name = JSONUtils.parseString( json, prefix + "_name" );
			break;
		case sourceUrl:
			out.url = JSONUtils.parseString( json, prefix + "_url" );
			break;
		case sourceTimeLimit:
			out.timeLimit = JSONUtils.parseLong( json, prefix + "_timelimit" );
			break;
		case serviceName:
			out.service = JSONUtils.parseString( json, prefix + "_service" );
			break;
		case sourceStatus:
			out.status = JSONUtils.parseBool( json, prefix + "_status" );
			break;
		case sourceTime:
			out.time = JSONUtils.parseString( json, prefix + "_time" );
			break;
		case sourceTimestamp:
			// The value is read as the next event, so a timestamp may be given as a single object
			// or as an array.
			out.timestamp = parseTimestamp( new HashMap<String,Timestamp>(), json.next(), json, prefix+ "_timestamp" );
			break;
		case error:
			out.error = parseError( json, prefix + "_error" );
			break;		
		case sourceIndexingDate:
			out.indexingDate = parseIndexingDate( json, prefix+"_indexingDate" );
			break;
		case nresults:
			out.nresults = JSONUtils.parseLong( json, prefix + "_nresults" );
			break;
		case nhits:
			out.nhits = JSONUtils.parseLong( json, prefix + "_nhits" );
			break;
		case nmatches:
			out.nmatches = JSONUtils.parseLong( json, prefix + "_nmatches" );
			break;
		case estimated:
			out.estimated = JSONUtils.parseBool( json, prefix + "_estimated" );
			break;
		case version:
			out.version = JSONUtils.parseString( json, prefix + "_version" );
			break;
		case next_start:
			out.next_start = JSONUtils.parseString( json, prefix + "_next_start" );
			break;
		default:
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Each object becomes a new SourceInfo, appended to infos through addSourceInfo in document
	 * order.
	 */
	private static Infos parseSourceInfos(final Infos infos, final JsonParser.Event event
											, JsonParser json, final String prefix) throws ParsingException
	{
		if( event == JsonParser.Event.START_ARRAY )
		{
			Event eventKey;
			while( (eventKey = json.next()) == JsonParser.Event.START_OBJECT )
			{
				parseSourceInfos( infos, eventKey, json, prefix );
			}
			if( eventKey != JsonParser.Event.END_ARRAY) throw new ParsingException( prefix );
		}
		else
		{
			if( event == JsonParser.Event.START_OBJECT )
			{
				SourceInfo sourceInfo = new SourceInfo();				
				String key;
				while( (key = parseNextKey (json, prefix)) != null )
				{
					if( parseSourceInfo( key, json, prefix, sourceInfo ) )
						continue;
					
					// Unrecognised keys are skipped here with skipNext rather than skipUnknownKey.
					JSONUtils.skipNext( json, null );
				}
				infos.addSourceInfo( sourceInfo );
			}
			else
			{
				throw new ParsingException( prefix );
			}
		}

		return infos;
	}

	/**
	 * Fields of the infos object are written directly into the given Infos. The "sources" key
	 * holds the per-source list, which is parsed into separate SourceInfo entries.
	 */
	private static Infos parseInfo(Infos infos, JsonParser json, final String prefix) throws ParsingException
	{
		if( json.next() != Event.START_OBJECT )
		{
			throw new ParsingException( prefix );
		}
		
		String key;
		while( (key = parseNextKey (json, prefix)) != null )
		{
			if( parseSourceInfo( key, json, prefix + "_" + key, infos ) ) 
				continue;
			
			switch( key )
			{
			case sources:
				parseSourceInfos( infos, json.next(), json, prefix + "_sources" );
				break;
			default :
				skipUnknownKey( json, prefix, key );
			}
		}
		
		// Example: nhits 40 with no nmatches gives nmatches 40. An explicit nmatches of 0 cannot
		// be told apart from a missing one, so it is replaced too.
		if( infos.nmatches == 0 ) infos.nmatches = infos.nhits; //Copy nhits when nmatches is missing!
		return infos;
	}

	/**
	 * Either list stays null if its key is missing. Note that HitSortInfo takes the values first
	 * and the types second.
	 */
	private static HitSortInfo parseHitSort(final JsonParser json, final String prefix) throws ParsingException
	{
		if( json.next() != JsonParser.Event.START_OBJECT )
		{
			throw new ParsingException( prefix );
		}
		
		List<String> sortValue = null, sortType = null;
		String key;
		while( (key = parseNextKey( json, prefix )) != null )
		{
			switch( key )
			{
			case hitSortType:
				sortType = JSONUtils.parseListString( json, prefix + "_sortType" );
				break;
			case hitSortValue:
				sortValue = JSONUtils.parseListString( json, prefix + "_sortValue" );
				break;
			default:
				skipUnknownKey( json, prefix, key );
			}
		}
		return new HitSortInfo( sortValue, sortType );
	}
	
	/**
	 * Each text object must have a type equal to "cut" or "seg", ignoring case. Because the type
	 * defaults to "none", a text object without a type is rejected. A cut adds a break and ignores
	 * the content; a seg adds its content (null if absent) with the highlighted flag (false if
	 * absent).
	 */
	private static void parseHitText( HitAttribute attribute, Event event
						, JsonParser json, String prefix ) throws ParsingException
	{
		if( event == JsonParser.Event.START_ARRAY )
		{
			Event eventKey;
			while( (eventKey = json.next()) == JsonParser.Event.START_OBJECT )
			{
				parseHitText( attribute, eventKey, json, prefix );
			}
			if( eventKey != JsonParser.Event.END_ARRAY) throw new ParsingException( prefix );
		}
		else
		{
			if( event == JsonParser.Event.START_OBJECT )
			{
				//Text Obj
				String key,type = "none",content = null;
				boolean highlighted = false;
				while( (key = parseNextKey (json, prefix)) != null )
				{
					switch( key )
					{
					case hitTextType:
						type = JSONUtils.parseString( json, prefix + "_type" );					
						break;
					case hitTextContent:
						content = JSONUtils.parseString( json, prefix + "_content" );
						break;
					case hitTextHighlighted:
						highlighted = JSONUtils.parseBool( json, prefix + "_highlighted" );
						break;
					default:
						skipUnknownKey( json, prefix, key );
					}
				}
				if( type.equalsIgnoreCase( HitTextType.CUT.name() ) )
				{
					attribute.addTextCut();
				}
				else if( type.equalsIgnoreCase( HitTextType.SEG.name() ) )
				{
					attribute.addTextSeg( highlighted, content );
				}
				else
				{ throw new ParsingException( prefix ); }				
			}
			else
			{
				throw new ParsingException( prefix );
			}
		}
	}

	/**
	 * The CSL object itself is read by CSL.fromJSON. A null result is dropped rather than added.
	 */
	@SuppressWarnings("deprecation")
	private static List<CSL> parseCSLs( final List<CSL> ret
										, final Event event
										, final JsonParser json, final String prefix ) throws ParsingException
	{
		if( event == JsonParser.Event.START_ARRAY )
		{
			Event eventKey;
			while( (eventKey = json.next()) == JsonParser.Event.START_OBJECT )
			{
				parseCSLs( ret, eventKey, json, prefix );
			}
			if( eventKey != JsonParser.Event.END_ARRAY) throw new ParsingException( prefix );
		}
		else
		{
			if( event == JsonParser.Event.START_OBJECT )
			{
				final CSL csl = CSL.fromJSON( json, prefix );
				if( csl != null )
					ret.add( csl );
			}
			else
			{
				throw new ParsingException( prefix );
			}
		}

		return ret;
	}
	
	/**
	 * Each object becomes one HitAttribute, appended in document order. value and dispValue are
	 * read as string lists, and text may be a single object or an array.
	 */
	private static List<HitAttribute> parseHitAttributes( List<HitAttribute> list
											, Event event, JsonParser json, String prefix ) throws ParsingException
	{
		if( event == JsonParser.Event.START_ARRAY )
		{
			Event eventKey;
			while( (eventKey = json.next()) == JsonParser.Event.START_OBJECT )
			{
				parseHitAttributes( list, eventKey, json, prefix );
			}
			if( eventKey != JsonParser.Event.END_ARRAY) throw new ParsingException( prefix );
		}
		else
		{
			if( event == JsonParser.Event.START_OBJECT )
			{
				HitAttribute att = new HitAttribute();
				String key;
				while( (key = parseNextKey( json, prefix )) != null )
				{
					switch( key )
					{
					case hitAttrName:
						att.setName( JSONUtils.parseString( json, prefix + "_name" ) );
						break;
					case hitAttrFormat:
						att.setFormat( JSONUtils.parseString( json, prefix + "_format" ) );
						break;
					case hitAttrType:
						att.setType( JSONUtils.parseString( json, prefix + "_type" ) );
						break;
					case hitAttrField:
						att.setField( JSONUtils.parseString( json, prefix + "_field" ) );
						break;
					case hitAttrValue:
						att.setValue( JSONUtils.parseListString( json, prefix + "_value" ) );
						break;
					case hitAttrText:					
						parseHitText( att, json.next(), json, prefix + "_text" );
						break;
					case hitAttrDispValue:
						att.setDispValue( JSONUtils.parseListString( json, prefix + "_dispValue" ) );
						break;
					default:
						skipUnknownKey( json, prefix, key );
					}
				}
				list.add( att );
			}
			else
			{
				throw new ParsingException( prefix );
			}
		}
		
		return list;
	}

	/**
	 * Each hit object becomes a JSONHit. If a hit repeats attributes or csls, the later value
	 * replaces the earlier one because a fresh list is built each time.
	 */
	private static List<JSONHit> parseResults( List<JSONHit> list, JsonParser.Event event, JsonParser json, final String prefix ) throws ParsingException
	{
		if( event == JsonParser.Event.START_ARRAY )
		{
			Event eventKey;
			while( (eventKey = json.next()) == JsonParser.Event.START_OBJECT )
			{
				parseResults( list, eventKey, json, prefix );
			}
			if( eventKey != JsonParser.Event.END_ARRAY) throw new ParsingException( prefix );
		}
		else
		{
			if( event == JsonParser.Event.START_OBJECT )
			{
				//Hit Obj
				JSONHit hit = new JSONHit();
				String key;
				while( (key = parseNextKey (json, prefix)) != null )
				{
					switch( key )
					{
					case hitAttribute:
						hit.attributes = parseHitAttributes( new ArrayList<>(), json.next(), json, prefix + "_attributes" );
						break;
					case hitSort:
						hit.sort = parseHitSort( json, prefix + "_sort" );
						break;
					case csls:
						hit.csls = parseCSLs( new ArrayList<CSL>(), json.next(), json, prefix + "_csls" );
						break;
					default:
						skipUnknownKey( json, prefix, key );
					}
				}
				list.add( hit );
			}
			else
			{
				throw new ParsingException( prefix );
			}
		}
		
		return list;
	}

	/**
	 * Always uses the fixed "facets" prefix. Counts default to 0, and string or list fields
	 * default to null when their key is absent.
	 */
	private static List<HitFacet> parseFacets( List<HitFacet> list, JsonParser.Event event, JsonParser json ) throws ParsingException
	{
		if( event == JsonParser.Event.START_ARRAY )
		{
			Event eventKey;
			while( (eventKey = json.next()) == JsonParser.Event.START_OBJECT )
			{
				parseFacets( list, eventKey, json );
			}
			if( eventKey != JsonParser.Event.END_ARRAY) throw new ParsingException( facets );
		}
		else
		{
			if( event == JsonParser.Event.START_OBJECT )
			{
				//Facet Obj
				String key;
				String sixw = null, type = null, field = null;
				long count = 0, globalCount = 0;
				List<String> object = null, dispValue = null, sources = null;
				while( (key = parseNextKey (json, facets)) != null )
				{
					switch( key )
					{
					case facetSixw:
						sixw = JSONUtils.parseString( json, facets + "_sixw" );
						break;
					case facetType:
						type = JSONUtils.parseString( json, facets + "_type" );
						break;
					case facetSources:
						sources = JSONUtils.parseListString( json, facets + "_sources" );
						break;
					case facetField:
						field = JSONUtils.parseString( json, facets + "_field" );
						break;
					case facetObject:
						object = JSONUtils.parseListString( json, facets + "_object" );
						break;
					case facetCount:
						count = JSONUtils.parseLong( json, facets + "_count" );
						break;
					case facetDispValue:
						dispValue = JSONUtils.parseListString( json, facets + "_dispValue" );
						break;
					case facetGlobalCount:
						globalCount = JSONUtils.parseLong( json, facets + "_globalCount" );
						break;
					default:
						skipUnknownKey( json, facets, key );
					}
				}			
				
				// dispValue and sources are not constructor arguments, so they are set afterwards
				// through their setters, possibly to null.
				HitFacet nFacet = new HitFacet( sixw, type, field, object, count, globalCount );
				nFacet.setDispValue( dispValue );
				nFacet.setSources( sources );
				list.add( nFacet );
			}
			else
			{
				throw new ParsingException( facets );
			}
		}

		return list;
	}

	
	/**
	 * Encodes the string as UTF-8 and delegates to the stream overload.
	 */
	public static JSONAnswer parse(String answer) throws ParsingException
	{
		return parse(new ByteArrayInputStream(answer.getBytes( StandardCharsets.UTF_8 )));
	}
	
	/**
	 * Requires a top-level object. Sections that are absent leave an empty Infos and empty lists,
	 * so "{}" yields an answer with no hits or facets. A repeated results or facets key appends to
	 * the existing list, because the current list is passed back in.
	 */
	public static JSONAnswer parse(InputStream in) throws ParsingException
	{
		try (JsonParser json = JSONUtils.PARSER_FACTORY.createParser(in))
		{
			if( json.next( ) != JsonParser.Event.START_OBJECT )
			{
				throw new ParsingException( "" );
			}
			
			Infos answerInfos = new Infos();
			List<JSONHit> list_results = new ArrayList<>();
			List<HitFacet> list_facets = new ArrayList<>();
			String key;
			while( (key = parseNextKey (json, error)) != null )
			{
				switch( key )
				{
				case infos:
					answerInfos = parseInfo( answerInfos, json, infos );
					break;
				case results:
					list_results = parseResults( list_results, json.next( ), json, results );
					break;
				case facets:
					list_facets = parseFacets( list_facets, json.next( ), json );
					break;
				default:
					// Keys other than infos, results and facets are skipped under the
					// "searchanswer" prefix.
					skipUnknownKey( json, "searchanswer", key );
				}
			}
			return new JSONAnswer( answerInfos, list_results, list_facets );
		}			
	}
}
