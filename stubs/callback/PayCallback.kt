// Stand-in for the billing service's callback.
package callback

interface PayCallback {
    fun onStart()
    fun onSuccess()
    fun onError(errorCode: Int, message: String)
}
