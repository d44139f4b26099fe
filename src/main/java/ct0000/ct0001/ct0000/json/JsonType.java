/*
 * Three JSON kinds: object, array, or an error marker.
 */
package ct0000.ct0001.ct0000.json;

public enum  JsonType {
    JSON_TYPE_OBJECT,
    JSON_TYPE_ARRAY,
    JSON_TYPE_ERROR
}
