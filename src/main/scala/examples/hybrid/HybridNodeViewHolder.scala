/*
 * Actor that owns the node's current view and is the only place it changes: GetCurrentView replies
 * with the whole view, and each HybridBlock received is appended to its history. Messages are
 * handled one at a time, so the var needs no locking.
 */
package examples.hybrid

import akka.actor.Actor
import examples.commons.SimpleBoxTransactionMemPool
import examples.hybrid.blocks.{HybridBlock, PosBlock, PowBlock}
import examples.hybrid.history.{HistoryStorage, HybridHistory}
import examples.hybrid.state.HBoxStoredState
import examples.hybrid.wallet.HBoxWallet
import scorex.core.{CurrentView, GetCurrentView, bytesToId}

class HybridNodeViewHolder extends Actor {
  /**
   * Genesis's parent is never appended, so lastBlockIds, which walks parent links, stops at
   * genesis and leaves it out.
   */
  private val genesis = PowBlock(bytesToId(new Array[Byte](32)), 0, 0)
  /**
   * The start history already holds genesis and a PosBlock on it, so height begins at 2.
   */
  private var view = CurrentView(HybridHistory(HistoryStorage(Map()), genesis, 0).append(genesis).append(PosBlock(genesis.id, 0)),
    new HBoxStoredState, new HBoxWallet, new SimpleBoxTransactionMemPool)

  def receive: Receive = {
    case GetCurrentView => sender() ! view
    // No parent check is made; the new block simply becomes the best block.
    case block: HybridBlock => view = view.copy(history = view.history.append(block))
  }
}
