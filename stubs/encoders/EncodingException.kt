// Small replacement of the encoder library's failure.
package encoders

class EncodingException(message: String) : RuntimeException(message)
