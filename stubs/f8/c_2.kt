// Stand-in for the serialised-name annotation that the comment model carries: Gson's own.
package f8

typealias c_2 = com.google.gson.annotations.SerializedName
