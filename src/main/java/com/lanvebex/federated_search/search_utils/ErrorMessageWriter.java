package com.lanvebex.federated_search.search_utils;

import jakarta.json.stream.JsonGenerator;

public class ErrorMessageWriter {

  /**
   * Writes a named "error" member, so the generator must currently be inside an object.
   */
  public static void write(final JsonGenerator generator, final ErrorMessage errorMessage) {
    // Write error object
    generator.writeStartObject("error")
        // + write value
        .write("errorCode", errorMessage.getCode()).write("errorMessage", errorMessage.getMessage())
        // + end object
        .writeEnd();
  }

  /**
   * Writes an "infos" header, then an "errors" array whose first entry is always the fixed
   * INVALID_ROOT entry and whose second holds the given error.
   */
  public static void writeExpandV2(final JsonGenerator writer, final ErrorMessage errorMessage) {
    // Write error object
    writer.writeStartObject("infos")
        // + write encoding value
        .write("encoding", "UTF-8")
        // + write kind value
        .write("kind", "InstRef")
        // + write version value
        .write("version", "1.1")
        // + end object
        .writeEnd();
    // Write error array
    writer.writeStartArray("errors")
        // + write reason value
        .writeStartObject().write("reason", "Root does not exist").write("code", "INVALID_ROOT").writeEnd().writeStartObject()
        // + write errorMessage
        .write("reason", errorMessage.getMessage()).write("code", errorMessage.getCode()).writeEnd()
        // + end array
        .writeEnd();
  }
}
