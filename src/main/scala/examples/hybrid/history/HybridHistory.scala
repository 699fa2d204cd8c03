/*
 * Keeps blocks in an immutable map from id to block, plus the latest block and a count of appends;
 * each append returns new copies and leaves the old history unchanged. lastBlockIds walks parent
 * links through that map.
 */
package examples.hybrid.history

import examples.hybrid.blocks.HybridBlock
import scorex.core.ModifierId

case class HistoryStorage(blocks: Map[ModifierId, HybridBlock]) {
  def modifierById(id: ModifierId): Option[HybridBlock] = blocks.get(id)

  def parentId(block: HybridBlock): ModifierId = block.parentId

  def update(block: HybridBlock): HistoryStorage = HistoryStorage(blocks + (block.id -> block))
}

case class HybridHistory(storage: HistoryStorage, bestBlock: HybridBlock, height: Int) {
  /**
   * Height counts appends, not depth along parent links.
   */
  def append(block: HybridBlock): HybridHistory = HybridHistory(storage.update(block), block, height + 1)

  /** Ids of up to count blocks back from startBlock, oldest first; the genesis block is left out. */
  final def lastBlockIds(startBlock: HybridBlock, count: Int, ids: List[ModifierId] = Nil): Seq[ModifierId] =
    // For genesis G, P1 on G and B2 on P1, lastBlockIds(B2, 2) finds P1 and recurses with [B2],
    // finds G and recurses with [P1, B2], then stops because G's parent is not stored; each step
    // prepends, so older ids come first.
    storage.modifierById(startBlock.parentId) match {
      case Some(parent) if count > 0 => lastBlockIds(parent, count - 1, startBlock.id :: ids)
      case _ => ids
    }
}
