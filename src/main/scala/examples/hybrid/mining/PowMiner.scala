/*
 * Mines on request: StartMining asks the view holder for its view, and the reply drives one round
 * that tries nonces from 0 upward until a PowBlock id starts with "00". That block, then a
 * PosBlock on it, go back to the holder.
 */
package examples.hybrid.mining

import akka.actor.{Actor, ActorRef}
import examples.hybrid.blocks.{PosBlock, PowBlock}
import examples.hybrid.history.HybridHistory
import examples.hybrid.mining.PowMiner.ReceivableMessages.StartMining
import scorex.core.{CurrentView, GetCurrentView}

class PowMiner(viewHolderRef: ActorRef) extends Actor {
  def receive: Receive = {
    case StartMining => viewHolderRef ! GetCurrentView
    case CurrentView(history: HybridHistory, _, _, _) =>
      val time = System.currentTimeMillis
      // The time is fixed for the round, so only the nonce changes the hash; the search blocks
      // this actor until a match is found.
      val pow = Iterator.from(0).map(PowBlock(history.bestBlock.id, time, _)).find(_.id.startsWith("00")).get
      viewHolderRef ! pow
      // Sent after pow, and messages between one pair of actors keep their order, so the holder
      // appends pow first.
      viewHolderRef ! PosBlock(pow.id, time)
  }
}

object PowMiner {
  object ReceivableMessages {
    case object StartMining
  }
}
