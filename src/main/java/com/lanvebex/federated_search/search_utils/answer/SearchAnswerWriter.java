/*
 * Serializes a search answer to JSON through a streaming JsonGenerator. Each method opens one
 * object or array and closes it with writeEnd, so the generator's nesting stays balanced. write
 * opens the root object and hands off to writeBody, which emits infos, then results, then facets.
 * Hits break down into sort info, attributes and CSL entries, and the infos object and each
 * per-source entry share writeInfoBase for their common fields. Methods that emit keyed members
 * need an open object. writeHit, writeAttribute, writeSourceInfo and writeFacet emit unnamed
 * objects, so they must be called inside an array.
 */
package com.lanvebex.federated_search.search_utils.answer;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.search_utils.ErrorMessageWriter;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer.IndexingDate;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer.Infos;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer.SourceInfo;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer.Timestamp;
import com.lanvebex.federated_search.search_utils.answer.JSONHit.CSL;
import com.lanvebex.federated_search.search_utils.answer.JSONHit.HitAttribute;
import com.lanvebex.federated_search.search_utils.answer.JSONHit.HitSortInfo;
import com.lanvebex.federated_search.search_utils.answer.JSONHit.HitText;
import com.lanvebex.federated_search.utils.CollectionUtils;
import com.lanvebex.federated_search.utils.StringUtils;

import jakarta.json.stream.JsonGenerator;

import java.util.Collection;
import java.util.Map;

/**
 * Writes SearchAnswer Object to json.
 *
 */
public final class SearchAnswerWriter implements SearchAnswerConstant {

    /**
     * Writes IndexingDate object to jsonGenerator.
     * @param jsonGenerator The jsonGenerator to write in.
     * @param indexingDate The indexingDate object to serialize.
     * @param name The key under which the object will be serialized.
     */
    public static void writeIndexingDate(final JsonGenerator jsonGenerator,
            final IndexingDate indexingDate, final String name) {
        // A null indexingDate writes nothing, not even its key, so callers can pass the field
        // unchecked.
        if (indexingDate != null) {
            jsonGenerator.writeStartObject(name);
            if (indexingDate.date != null && !indexingDate.date.isEmpty()) {
                for (final Map.Entry<String, Long> entry : indexingDate.date.entrySet()) {
                    // Each entry becomes a numeric member named by its map key; appending "" turns
                    // a null key into the text "null".
                    jsonGenerator.write(entry.getKey() + "", entry.getValue().longValue());
                }
            }
            if (indexingDate.error != null) {
                // Any error members land inside the indexingDate object, after the date members.
                ErrorMessageWriter.write(jsonGenerator, indexingDate.error);
            }
            jsonGenerator.writeEnd();
        }
    }

    /**
     * Writes into an object the caller has already opened, after its status member; the caller
     * also closes it. Null or blank strings are omitted rather than written empty.
     */
    private static void writeInfoBase(final JsonGenerator jsonGenerator, final SourceInfo sourceInfo) {
        if (!StringUtils.isNullOrBlank(sourceInfo.name)) {
            jsonGenerator.write("name", sourceInfo.name);
        }
        if (!StringUtils.isNullOrBlank(sourceInfo.url)) {
            jsonGenerator.write("url", sourceInfo.url);
        }
        if (!StringUtils.isNullOrBlank(sourceInfo.service)) {
            jsonGenerator.write("service", sourceInfo.service);
        }
        if (sourceInfo.error != null) {
            ErrorMessageWriter.write(jsonGenerator, sourceInfo.error);
        }
        if (sourceInfo.time != null) {
            jsonGenerator.write("time", sourceInfo.time);
        }
        if (sourceInfo.timeLimit != null) {
            jsonGenerator.write("timelimit", sourceInfo.timeLimit.longValue());
        }
        // Nested under the key "indexingDate" and omitted entirely when null.
        writeIndexingDate(jsonGenerator, sourceInfo.indexingDate, "indexingDate");
        if (sourceInfo.timestamp != null) {
            // The timestamp map becomes an array in map iteration order, e.g. entry "v1" -> {time
            // "t", unixtime 5} yields {"vault":"v1","time":"t","unixtime":5}.
            jsonGenerator.writeStartArray("timestamp");
            for (final Map.Entry<String, Timestamp> entry : sourceInfo.timestamp.entrySet()) {
                jsonGenerator.writeStartObject();
                final String key = entry.getKey();
                final String time = entry.getValue().time;
                final Long unixtime = entry.getValue().unixtime;
                jsonGenerator.write("vault", key);
                jsonGenerator.write("time", time);
                jsonGenerator.write("unixtime", unixtime.longValue());
                jsonGenerator.writeEnd();
            }
            jsonGenerator.writeEnd();
        }
    }


    /**
     * Writes an unnamed object, so it must be called inside an array, as the sources loop in
     * writeInfo does.
     */
    public static void writeSourceInfo(final JsonGenerator jsonGenerator, final SourceInfo sourceInfo) {
        jsonGenerator.writeStartObject();
        jsonGenerator.write("status", sourceInfo.status);
        writeInfoBase(jsonGenerator, sourceInfo);
        jsonGenerator.writeEnd();
    }

    /**
     * Status and the four counts are always written. Version is written only when non-null, and
     * next_start only when non-empty.
     */
    private static void writeInfo(final JsonGenerator jsonGenerator, final Infos infos) {
        // Keyed as "infos", so it needs the root object open, which writeBody provides.
        jsonGenerator.writeStartObject("infos");
        jsonGenerator.write("status", infos.status);
        writeInfoBase(jsonGenerator, infos);
        jsonGenerator.write("estimated", infos.estimated);
        jsonGenerator.write("nresults", infos.nresults);
        jsonGenerator.write("nmatches", infos.nmatches);
        jsonGenerator.write("nhits", infos.nhits);
        if (infos.version != null) {
            jsonGenerator.write("version", infos.version);
        }
        if (infos.next_start != null && !infos.next_start.isEmpty()) {
            jsonGenerator.write("next_start", infos.next_start);
        }
        // A null list omits "sources", while an empty list writes an empty array.
        if (infos.sources != null) {
            jsonGenerator.writeStartArray("sources");
            for (final SourceInfo sourceInfo : infos.sources) {
                writeSourceInfo(jsonGenerator, sourceInfo);
            }
            jsonGenerator.writeEnd();
        }
        jsonGenerator.writeEnd();
    }

    private static void writeSort(final JsonGenerator jsonGenerator, final HitSortInfo sort) {
        // Written under the key "sort" inside the hit object, before the attributes.
        jsonGenerator.writeStartObject("sort");
        JSONUtils.writeListString(jsonGenerator, "sortValue", sort.getSortValueInfo(), false, true);
        JSONUtils.writeListString(jsonGenerator, "sortType", sort.getSortTypeInfo(), false, true);
        jsonGenerator.writeEnd();
    }

    public static void writeAttribute(final JsonGenerator jsonGenerator, final HitAttribute hitAttribute) {
        // An attribute with neither text segments nor values writes nothing, so the attributes
        // array can be shorter than hit.attributes.
        final boolean has_value = hitAttribute.value != null && !hitAttribute.value.isEmpty();
        final boolean has_text = hitAttribute.text != null && !hitAttribute.text.isEmpty();
        if (has_text || has_value) {
            jsonGenerator.writeStartObject();
            if (hitAttribute.format != null) {
                jsonGenerator.write("format", hitAttribute.format);
            }
            if (hitAttribute.name != null) {
                jsonGenerator.write("name", hitAttribute.name);
            }
            if (hitAttribute.type != null) {
                jsonGenerator.write("type", hitAttribute.type);
            }
            if (has_text) {
                // Builds a plain-text value alongside the structured text array: CUT adds "...",
                // and SEG adds its content with asterisks stripped, wrapped in asterisks when
                // highlighted. For example, SEG "foo", CUT, then highlighted SEG "b*ar" give
                // "foo...*bar*".
                final StringBuffer sb = new StringBuffer();
                jsonGenerator.writeStartArray("text");
                for (final HitText hitText : hitAttribute.text) {
                    jsonGenerator.writeStartObject();
                    // The enum name is lowercased, e.g. CUT becomes "cut"; segments other than SEG
                    // carry only this type member.
                    jsonGenerator.write("type", hitText.type.name().toLowerCase());
                    switch (hitText.type) {// NOSONAR
                    case CUT:
                        sb.append("...");
                        break;
                    case SEG:
                        if (hitText.highlighted) {
                            sb.append("*");
                        }
                        sb.append(hitText.content.replaceAll("\\*", ""));
                        if (hitText.highlighted) {
                            sb.append("*");
                        }
                        // In the array, content keeps its asterisks, and highlighted is written as
                        // the string "true" or "false", not a JSON boolean.
                        jsonGenerator.write("content", hitText.content);
                        jsonGenerator.write("highlighted", Boolean.toString(hitText.highlighted));
                        break;
                    default:
                        break;
                    }
                    jsonGenerator.writeEnd();
                }
                jsonGenerator.writeEnd();
                jsonGenerator.write("value", sb.toString());
            } else if (!"string".equalsIgnoreCase(hitAttribute.type)) {// $NON-NLS-1$
                final StringBuilder sb = new StringBuilder();
                for (final String v : hitAttribute.value) {
                    sb.append(v).append('/');
                }
                if (sb.length() > 0) {
                    sb.setLength(sb.length() - 1);
                }
                jsonGenerator.write("value", sb.toString());
            } else if (hitAttribute.value.size() == 1) {
                final String v = hitAttribute.value.get(0);
                if (v != null && !v.isEmpty()) {
                    jsonGenerator.write("value", v);
                }
            } else {
                JSONUtils.writeListString(jsonGenerator, "value", hitAttribute.value);
            }
            if (hitAttribute.field != null) {
                jsonGenerator.write("field", hitAttribute.field);
            }
            // dispValue comes last, after field, using the same flag arguments as the sort lists.
            JSONUtils.writeListString(jsonGenerator, "dispValue", hitAttribute.getDispValueHierarchical(), false, true);
            jsonGenerator.writeEnd();
        }
    }

    public static void writeHit(final JsonGenerator jsonGenerator, final JSONHit hit) {
        // The attributes array is always written, even when empty, but csls appears only when
        // non-empty; each CSL serializes itself.
        jsonGenerator.writeStartObject();
        if (hit.sort != null) {
            writeSort(jsonGenerator, hit.sort);
        }
        jsonGenerator.writeStartArray("attributes");
        for (final HitAttribute hitAttribute : hit.attributes) {
            writeAttribute(jsonGenerator, hitAttribute);
        }
        jsonGenerator.writeEnd();
        if ((hit.csls != null) && (!hit.csls.isEmpty())) {
            jsonGenerator.writeStartArray("csls");
            for (final CSL csl : hit.csls) {
                csl.toJSON(jsonGenerator);
            }
            jsonGenerator.writeEnd();
        }
        jsonGenerator.writeEnd();
    }

    public static void writeFacets(final JsonGenerator jsonGenerator, final Collection<HitFacet> facets) {
        // When CollectionUtils.isEmpty reports no facets, the "facets" key is left out entirely.
        if (!CollectionUtils.isEmpty(facets)) {
            jsonGenerator.writeStartArray("facets");
            for (final HitFacet facet : facets) {
                writeFacet(jsonGenerator, facet);
            }
            jsonGenerator.writeEnd();
        }
    }

    public static void writeFacet(final JsonGenerator jsonGenerator, final HitFacet facet) {
        // Facets lacking sixw or object are skipped silently, so the array may hold fewer entries
        // than the collection.
        if (facet.sixw == null || facet.object == null) {
            return;
        }
        jsonGenerator.writeStartObject();
        jsonGenerator.write("sixw", facet.sixw);
        if (facet.type != null) {
            jsonGenerator.write("type", facet.type);
        }
        if (facet.field != null) {
            jsonGenerator.write("field", facet.field);
        }
        // A list is written when the size is not one and the type is null or "string"; otherwise
        // the concatenated form is written. Example: "string" with ["a","b"] gives a list, "date"
        // with two values gives one string, and any single value gives one string.
        if ((facet.object.size() != 1) && ((facet.type == null) || "string".equalsIgnoreCase(facet.type))) { // NOSONAR // $NON-NLS-1$
            JSONUtils.writeListString(jsonGenerator, "object", facet.object);
        } else {
            jsonGenerator.write("object", facet.getConcatenateObject());
        }
        JSONUtils.writeListString(jsonGenerator, "dispValue", facet.getDispValueHierarchical(), false, true);
        JSONUtils.writeListString(jsonGenerator, "sources", facet.sources);
        jsonGenerator.write("count", facet.count);
        jsonGenerator.write("globalCount", facet.globalCount);
        // Omitted when zero, NaN or infinite; JsonGenerator rejects NaN and infinity for doubles.
        if (Double.isFinite(facet.pertinencyScore) && facet.pertinencyScore != 0) {
            jsonGenerator.write("pertinencyScore", facet.pertinencyScore);
        }

        jsonGenerator.writeEnd();
    }

    /**
     * Write Search Answer body.
     * @param jsonGenerator The generator send json.
     * @param answer Search answer data.
     */
    public static void writeBody(final JsonGenerator jsonGenerator, final JSONAnswer answer) {
        // Writes members only, in the order infos, results, facets, so it can append them into an
        // object the caller has opened.
        if (answer.infos != null) {
            writeInfo(jsonGenerator, answer.infos);
        }
        // Null or empty results omit the "results" key entirely.
        if (answer.results != null && !answer.results.isEmpty()) {
            jsonGenerator.writeStartArray("results");
            for (final JSONHit hit : answer.results) {
                writeHit(jsonGenerator, hit);
            }
            jsonGenerator.writeEnd();
        }
        writeFacets(jsonGenerator, answer.facets);
    }

    public static void write(final JsonGenerator jsonGenerator, final JSONAnswer answer) {
        // Wraps the body in an unnamed root object, so the generator must be at top level or
        // inside an array.
        jsonGenerator.writeStartObject();
        writeBody(jsonGenerator, answer);
        jsonGenerator.writeEnd();
    }

}
