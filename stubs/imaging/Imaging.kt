// Small replacements of the image decoder's callback types.
package imaging

import android.graphics.ImageDecoder

class DecodeCallback

class HeaderListener(@JvmField val owner: Any) : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
    }
}
