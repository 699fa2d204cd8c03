// Stand-in for the framework's REST API settings.
package scorex.core.settings

import java.net.InetSocketAddress
import scala.concurrent.duration.FiniteDuration

case class RESTApiSettings(bindAddress: InetSocketAddress, timeout: FiniteDuration)
