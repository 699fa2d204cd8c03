/*
 * Defines the two block kinds, one with a nonce for proof of work and one for proof of stake, and
 * how each is written as JSON. A block's id is bytesToId of the SHA-256 of its case-class
 * toString, so it depends on every constructor field.
 */
package examples.hybrid.blocks

import java.security.MessageDigest
import io.circe.{Encoder, Json}
import io.circe.syntax._
import scorex.core.{ModifierId, bytesToId}

sealed trait HybridBlock {
  val parentId: ModifierId
  val timestamp: Long
  /**
   * Lazy, so the hash is computed once per instance on first use; since toString lists the class
   * name and all fields, PowBlock(p, 5, 1) and PowBlock(p, 5, 2) get different ids, which lets the
   * miner vary the nonce.
   */
  lazy val id: ModifierId = bytesToId(MessageDigest.getInstance("SHA-256").digest(toString.getBytes))

  def encodedId: String = id

  def fields: Seq[(String, Json)] = Seq("id" -> id.asJson, "parentId" -> parentId.asJson, "timestamp" -> timestamp.asJson)
}

case class PowBlock(parentId: ModifierId, timestamp: Long, nonce: Long) extends HybridBlock

object PowBlock {
  /**
   * The shared id, parentId and timestamp fields, followed by nonce; PosBlock writes only the
   * shared three.
   */
  implicit val jsonEncoder: Encoder[PowBlock] = b => Json.fromFields(b.fields :+ ("nonce" -> b.nonce.asJson))
}

case class PosBlock(parentId: ModifierId, timestamp: Long) extends HybridBlock

object PosBlock {
  implicit val jsonEncoder: Encoder[PosBlock] = b => Json.fromFields(b.fields)
}
