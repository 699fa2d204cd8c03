/*
 * Starts the example node in one actor system: a node view holder actor, a proof-of-work miner
 * that sends its blocks to that holder, and an HTTP server on the loopback address serving the
 * chain route built from both. main waits only for the bind, then returns without stopping the
 * actor system.
 */
package examples.hybrid

import java.net.InetSocketAddress
import akka.actor.{ActorSystem, Props}
import akka.http.scaladsl.Http
import examples.hybrid.api.http.ChainApiRoute
import examples.hybrid.mining.PowMiner
import scorex.core.settings.RESTApiSettings
import scala.concurrent.Await
import scala.concurrent.duration._

object HybridApp {
  def main(args: Array[String]): Unit = {
    implicit val system: ActorSystem = ActorSystem("hybrid")
    // The port is the first argument, or 9085 when there is none; an argument that is not an
    // integer makes toInt throw before anything binds.
    val settings = RESTApiSettings(new InetSocketAddress("127.0.0.1", args.headOption.fold(9085)(_.toInt)), 10.seconds)
    val holder = system.actorOf(Props[HybridNodeViewHolder])
    val miner = system.actorOf(Props(new PowMiner(holder)))
    val route = ChainApiRoute(settings, holder, miner).route
    // If binding fails or takes longer than the ten-second timeout, Await.result throws out of
    // main.
    Await.result(Http().newServerAt(settings.bindAddress.getHostString, settings.bindAddress.getPort).bind(route), settings.timeout)
  }
}
