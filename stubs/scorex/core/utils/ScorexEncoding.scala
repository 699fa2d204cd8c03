// Stand-in for the framework's encoding trait: ids are hex.
package scorex.core.utils

import java.util.HexFormat
import scala.util.Try

class ScorexEncoder {
  def decode(s: String): Try[Array[Byte]] = Try(HexFormat.of.parseHex(s))

  def encode(id: String): String = id
}

trait ScorexEncoding {
  implicit val encoder: ScorexEncoder = new ScorexEncoder
}
