/*
 * Holds a search answer (run counts, per-source status, hits and facets) and turns it to and from
 * JSON through one shared Jackson mapper. Callers fill it with addHit, addFacet and addSourceInfo,
 * then write it; read builds a new instance from a stream or parser. Only fields are seen by the
 * mapper, and null fields are left out.
 */
package com.lanvebex.federated_search.search_utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanvebex.federated_search.search_utils.answer.JSONHit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class JSONAnswer
{

    /**
     * Status of one source that took part in the search; status false marks it as failed in isOk.
     */
    public static final class SourceInfo {
        public String name;
        public boolean status;
        public ErrorMessage error;
        public String time;
        public SourceInfo() {
            reset();
        }
        public void reset() {
            name = null;
            status = false;
            error = null;
            time = null;
        }
    }

    public static final class Infos {
        public long nmatches;
        public long nresults;
        public long nhits;
        public String iter;
        public String next_start;
        public List<SourceInfo> sources;
    
        public Infos() {
            reset();
        }

        public void reset() {
            nmatches = 0;
            nresults = 0;
            nhits = 0;
            iter = null;
            next_start = "";
            // next_start is set to an empty string rather than null, so it is still written when
            // the mapper drops null fields, unlike iter.
            sources = new ArrayList<SourceInfo>();
        }
    };

    
    public Infos infos;
    
    public List<JSONHit> results;
    public List<HitFacet> facets; 
        
    @JsonIgnore
    private static final ObjectMapper mapper;
    static {
        mapper = new ObjectMapper();
        // Null fields such as an unset iter or a source's error are left out of the written JSON.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Fields alone make the JSON, so helper getters such as getValueHierarchicalSize are not
        // written, and a multi-valued attribute keeps its whole value list.
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // These classes have no no-argument constructor: read them through their constructor.
        mapper.addMixIn(ErrorMessage.class, ErrorMessageCreator.class);
        mapper.addMixIn(JSONHit.HitSortInfo.class, HitSortInfoCreator.class);
        mapper.addMixIn(JSONHit.CSL.class, CSLCreator.class);
    }
    /**
     * These abstract classes are never built; their annotated constructors only tell the mapper
     * which JSON names feed which constructor arguments of the mixed-in classes.
     */
    private abstract static class ErrorMessageCreator {
        @JsonCreator
        ErrorMessageCreator(@JsonProperty("errorCode") String errorCode, @JsonProperty("errorMessage") String errorMessage) {}
    }
    private abstract static class HitSortInfoCreator {
        @JsonCreator
        HitSortInfoCreator(@JsonProperty("sortValueLst") List<String> sortValue, @JsonProperty("sortTypeLst") List<String> sortType) {}
    }
    private abstract static class CSLCreator {
        @JsonCreator
        CSLCreator(@JsonProperty("URI") String uri, @JsonProperty("type") String type, @JsonProperty("id") String id) {}
    }
    public JSONAnswer() {
        infos = new Infos();
        results = new ArrayList<JSONHit>();
        facets = new ArrayList<HitFacet>();
    }
    public void addHit(JSONHit hit) {
        results.add(hit);
    }
    public void addFacet(HitFacet facet) {
        facets.add(facet);
    }
    public void reset() {
        // results and facets are cleared in place, but Infos.reset swaps in a new sources list, so
        // a list obtained from infos.sources before reset no longer belongs to this answer.
        infos.reset();
        results.clear();
        facets.clear();
    }
    public void addSourceInfo(String name,boolean status, ErrorMessage error,String time) {
        SourceInfo info = new SourceInfo();
        info.name = name;
        info.status = status;
        info.error = error;
        info.time = time;        
        infos.sources.add(info);
    }
    public void addSourceInfo(SourceInfo info) {
        infos.sources.add(info);
    }
    
    @JsonIgnore
    public SourceInfo getFirstSourceInfo() {
        // sources can be null after read if the JSON held a null there, so this guards against
        // that as well as an empty list.
        if ((infos.sources == null) || (infos.sources.isEmpty()))
            return null;
        return infos.sources.get(0);
    }
    
    @JsonIgnore
    public boolean isOk() {
        // Returns false at the first failed source; with no sources at all the answer counts as
        // ok.
        for(SourceInfo info : infos.sources) {
            if (!info.status)
                return false;
        }
        return true;
    }
    @JsonIgnore
    public int getHitCount() {
        return results.size();
    }
    
    /**
     * The output stream and writer overloads both go through the same mapper settings, so either
     * form gives the same JSON.
     */
    public static void write(OutputStream out,JSONAnswer descs) throws IOException {
        mapper.writeValue(out, descs);
    }
    public static void write(PrintWriter out,JSONAnswer descs) throws IOException {
        mapper.writeValue(out, descs);
    }
    
    public static JSONAnswer read(InputStream in) throws IOException {
        // The mapper calls the no-argument constructor and then sets the fields from the JSON, so
        // any field missing from the input keeps its constructor value.
        return mapper.readValue(in, JSONAnswer.class);
    }
    
    public static JSONAnswer read(JsonParser jpr) throws IOException {
        return mapper.readValue(jpr,JSONAnswer.class);
    }
}
