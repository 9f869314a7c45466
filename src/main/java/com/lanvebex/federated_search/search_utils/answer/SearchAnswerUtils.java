package com.lanvebex.federated_search.search_utils.answer;

import com.lanvebex.federated_search.exceptions.ExceptionType;
import com.lanvebex.federated_search.search_utils.ErrorMessage;
import com.lanvebex.federated_search.utils.Log;

import org.slf4j.Logger;

public final class SearchAnswerUtils
{
	private final static Logger logger = Log.getLogger(SearchAnswerUtils.class);
	
	/**
	 * @deprecated use create( JSONAnswer, ErrorMessage, String, String, String );
	 * @param reserved
	 * @param answer
	 * @param error
	 * @param name
	 * @param service
	 * @param time
	 * @return
	 */
	@Deprecated
	public static JSONAnswer create( final long reserved
									 , final JSONAnswer answer
									 , final ErrorMessage error
									 , final String name, final String service, final String time )
   {
      // reserved is ignored.
      return create( answer, error, name, service, time );
   }
	   
	public static JSONAnswer create( final JSONAnswer answer
									 , ErrorMessage error
									 , final String name, final String service, final String time )
   {
      // With no answer or with an error, results and facets are dropped by starting from an empty
      // JSONAnswer; with neither, a generic "empty" error is set. An Infos that already holds
      // sources gets any error replaced with a generic one, and its sources are then cleared.
      JSONAnswer ret = answer;
      // If we don't have a proper answer, skip the result and facet, 
      if ((ret == null) || (error != null))
      { 
      	ret = new JSONAnswer( );
      	if( error == null )         	//... and create an error message.
     		error = new ErrorMessage(ExceptionType.FS_GENERIC_ERROR.name(), "Invalid response: empty");
      }
      // Because the Infos can not contain a Source Info (this is the regular Search Answer)
      if( ret.infos.hasSource() )
     		error = new ErrorMessage(ExceptionType.FS_GENERIC_ERROR.name(), "Invalid response: infos contains a sourceInfo tag");
      
      //Set Model Answer Source informations
      ret.infos.sources = null; 
      // status ends up true only when no error remains.
      ret.infos.name = name;
      ret.infos.service = service;
      //encode the error status in infos.status:
      ret.infos.status = (error == null ? true : false );// did the search from the source succeed ? 
      ret.infos.time = time;
      // Copy the error in the answer
      ret.infos.error = error;
      return ret;
   }
	
	/**
	 * Turns answer into an empty failed answer with no results or facets, all counts 0 and status
	 * false. answer must not be null. The check on sources runs only when assertions are enabled.
	 */
	public static void setErrorMessage( final JSONAnswer answer, final ErrorMessage error )
	{
		assert( !answer.infos.hasSource() );
		answer.results.clear();
		answer.facets.clear();
		//and finally fill the status
		answer.infos.nhits = answer.infos.nmatches = answer.infos.nresults = 0;
		answer.infos.estimated = false;
		answer.infos.status = false;
		answer.infos.error = error;
	}
}
