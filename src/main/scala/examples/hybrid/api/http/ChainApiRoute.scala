/*
 * Serves HTTP POST endpoints under the "chain" prefix that read the hybrid PoW/PoS chain from the
 * node view, and one endpoint that drives the miner. Each route reads a single field from a JSON
 * body and answers with an ApiResponse, or with a 400 ApiError when the value is unusable. The
 * block-listing routes use history.lastBlockIds from the best block, and getParentBlockId supplies
 * one more id from before that list. The generate route works differently: it sends StartMining to
 * the miner actor and then polls the view until the chain height has grown.
 */
package examples.hybrid.api.http

import java.lang.Thread.sleep

import akka.actor.{ActorRef, ActorRefFactory}
import akka.http.scaladsl.server.Route
import examples.commons.SimpleBoxTransactionMemPool
import examples.hybrid.blocks.{HybridBlock, PosBlock, PowBlock}
import examples.hybrid.history.HybridHistory
import examples.hybrid.mining.PowMiner.ReceivableMessages.StartMining
import examples.hybrid.state.HBoxStoredState
import examples.hybrid.wallet.HBoxWallet
import io.circe.Json
import io.circe.syntax._
import scorex.core.api.http.{ApiError, ApiResponse, ApiRouteWithFullView}
import scorex.core.settings.RESTApiSettings
import scorex.core.bytesToId
import scorex.core.utils.ScorexEncoding
import scala.concurrent.Await
import scala.concurrent.duration._
import scala.util.{Failure, Success, Try}

case class ChainApiRoute(override val settings: RESTApiSettings, nodeViewHolderRef: ActorRef, miner: ActorRef)
                             (implicit val context: ActorRefFactory)
  extends ApiRouteWithFullView[HybridHistory, HBoxStoredState, HBoxWallet, SimpleBoxTransactionMemPool] with ScorexEncoding {
  /**
   * The alternatives are tried in order, and each one is chosen only by its own path segment.
   */
  override val route: Route = (pathPrefix("chain") & withCors) {
    getBlock ~
    getLastBlocks ~
    getBlockHash ~
    getBestBlockInfo ~
    generate
  }

  def getBlock: Route = (post & path("getBlock")) {
    withNodeView { view =>
      entity(as[Json]) { json =>
        (json \\ "id").headOption.flatMap(_.asString).getOrElse() match {
          case id: String =>
            Try {
              var blockType: String = ""
              // A bad encoding makes .get throw, and a missing block gives Unit, which matches
              // neither case and throws a MatchError; the Try turns both into the 400 response.
              val blockJson = view.history.storage.modifierById(bytesToId(encoder.decode(id).get)).getOrElse() match {
                case fb: PosBlock =>
                  blockType = "PoS"
                  fb.asJson
                case pb: PowBlock =>
                  blockType = "PoW"
                  pb.asJson
              }
              (blockType.asJson, blockJson)
            } match {
              case Success(resp) => ApiResponse("type" -> resp._1, "block" -> resp._2)
              case Failure(e) => ApiError.toRoute(ApiError(400, "Invalid/non exisistent id"))
            }
          case _ =>
            ApiError.toRoute(ApiError(400, "Not able to parse id"))
        }
      }
    }
  }

  def getLastBlocks: Route = (post & path("getLastBlocks")) {
    withNodeView { view =>
      entity(as[Json]) { json =>
        (json \\ "number").headOption.flatMap(_.asNumber).flatMap(_.toInt).getOrElse() match {
          case n: Int if n > 0 =>
            var blocks = view.history.lastBlockIds(view.history.bestBlock, n).map(id => id.toString)
            // Index 0 holds the oldest returned id, so the parent of that id is prepended. For
            // example, with n=3 and ten ids returned, the else branch keeps only the last three
            // ids.
            if (n >= view.history.height) {
              blocks = getParentBlockId(blocks.headOption.getOrElse(""), view.history) +: (blocks)
            } else blocks = blocks.slice(blocks.length - n, blocks.length + 1)

            ApiResponse(blocks.map(id => id.asJson))
          case _ =>
            ApiError.toRoute(ApiError(400, "Invalid number"))
        }
      }
    }
  }

  def getBlockHash: Route = (post & path("getBlockHash")) {
    withNodeView { view =>
      entity(as[Json]) { json =>
        (json \\ "height").headOption.flatMap(_.asNumber).flatMap(_.toInt).getOrElse() match {
          case h: Int if h > 0 && h <= view.history.height =>
            val blocks = view.history.lastBlockIds(view.history.bestBlock, view.history.height)
            var id = ""
            // Height h is read as index h-2 of the list, so h=2 gives blocks(0). Height 1 has no
            // slot in the list and is found as the parent of the first id.
            if (h == 1) {
              id = getParentBlockId(blocks.headOption.getOrElse(""), view.history)
            } else {
              id = blocks.apply(h - 2)
            }
            ApiResponse("id" -> id.asJson)
          case _ =>
            ApiError.toRoute(ApiError(400, "Invalid height"))
        }
      }
    }
  }

  def getBestBlockInfo: Route = (post & path("getBestBlockInfo")) {
    withNodeView { view =>
      val height = view.history.height
      var blockId: Json = Json.Null
      // On an empty chain the id is left as JSON null and no best block is read.
      if (height > 0) {
        blockId = view.history.bestBlock.encodedId.asJson
      }
      ApiResponse("id" -> blockId, "height" -> view.history.height.asJson)
    }
  }

  def generate: Route = (post & path("generate") & withoutRequestTimeout) {
    entity(as[Json]) { json =>
      // The view is fetched once so the starting height is known before mining begins.
      var view = Await.result(viewAsync(), Duration.Inf)
      (json \\ "number").headOption.flatMap(_.asNumber).flatMap(_.toInt).getOrElse() match {
        case n: Int if n > 0 =>
          // Each round waits for two new blocks, one PoW and one PoS. Starting from height 4 with
          // n=3, the targets are 6, 8 and 10, and the route returns 6 ids.
          var expectedHeight = view.history.height + 2
          for (i <- 0 until n) {
            miner ! StartMining
            awaitForBlocks(expectedHeight)
            expectedHeight += 2
          }
          view = Await.result(viewAsync(), Duration.Inf)
          val numGenerated = n * 2
          val blocks = view.history.lastBlockIds(view.history.bestBlock, numGenerated)

          ApiResponse(blocks.map(id => encoder.encode(id).asJson))
        case _ =>
          ApiError.toRoute(ApiError(400, "Invalid number"))
      }
    }
  }

  /**
    * Await until both PoW and PoS blocks are produced
    */
  private def awaitForBlocks(expectedHeight: Int): Unit = {
    var blocksProduced = false
    var view = Await.result(viewAsync(), Duration.Inf)
    // The loop polls the view every 100 ms with no upper bound, and the route disables its request
    // timeout so the wait is not cut short.
    while (!blocksProduced) {
      if (view.history.height < expectedHeight) {
        sleep(100)
        view = Await.result(viewAsync(), Duration.Inf)
      } else blocksProduced = true
    }
  }

  private def getParentBlockId(childId: String, history: HybridHistory): String = {
    // An empty string is returned when the decoded id does not resolve to a HybridBlock.
    history.storage.modifierById(bytesToId(encoder.decode(childId).get)).getOrElse() match {
      case b: HybridBlock => history.storage.parentId(b)
      case _ => ""
    }
  }
}
