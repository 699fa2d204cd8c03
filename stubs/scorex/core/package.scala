// Stand-in for the framework's core package: ids and the node view holder's messages.
package scorex

import java.util.HexFormat

package object core {
  type ModifierId = String

  def bytesToId(bytes: Array[Byte]): ModifierId = HexFormat.of.formatHex(bytes)

  case object GetCurrentView

  case class CurrentView[HIS, MS, VL, MP](history: HIS, state: MS, vault: VL, pool: MP)
}
