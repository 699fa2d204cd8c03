/*
 * End-to-end test of the chain HTTP API: it starts the app on port 9185 and posts JSON to the
 * chain routes with the JDK HTTP client. It checks ids by height against those from generate, the
 * best block, last blocks, block type and parent, and status 400 for bad input.
 */
package examples.hybrid.api.http

import java.net.URI
import java.net.http.{HttpClient, HttpRequest, HttpResponse}
import examples.hybrid.HybridApp
import io.circe.Json
import io.circe.parser.parse
import org.junit.Assert.assertEquals
import org.junit.Test

class ChainApiRouteTest {
  private def post(route: String, body: String): HttpResponse[String] =
    HttpClient.newHttpClient.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:9185/chain/" + route))
      .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build,
      HttpResponse.BodyHandlers.ofString)

  /**
   * A body that is not JSON makes .get throw and fails the test.
   */
  private def json(route: String, body: String): Json = parse(post(route, body).body).toOption.get

  @Test
  def chainJobs(): Unit = {
    HybridApp.main(Array("9185"))
    // The \\ operator gathers every id field in the answer, giving an empty list when there is
    // none.
    def id(h: Int) = json("getBlockHash", s"""{"height": $h}""") \\ "id"
    // Heights 1 and 2 are the two start blocks; generate with number 2 must return four ids so
    // heights 1 to 6 line up.
    val ids = Seq(1, 2).flatMap(id) ++ json("generate", """{"number": 2}""").asArray.get
    assertEquals(ids, (1 to 6).flatMap(id))
    assertEquals(Json.obj("id" -> ids(5), "height" -> Json.fromInt(6)), json("getBestBlockInfo", "{}"))
    assertEquals(Json.fromValues(ids.drop(3)), json("getLastBlocks", """{"number": 3}"""))
    // Asking for more blocks than exist must return every id, genesis included.
    assertEquals(Json.fromValues(ids), json("getLastBlocks", """{"number": 9}"""))
    for ((kind, i) <- Seq("PoW" -> 4, "PoS" -> 5)) {
      // A Json string interpolates with its quotes, so the body stays valid JSON.
      val block = json("getBlock", s"""{"id": ${ids(i)}}""")
      assertEquals(Seq(Json.fromString(kind), ids(i - 1)), (block \\ "type") ++ (block \\ "parentId"))
    }
    // An id that is not hex, a height past the best, zero blocks and generate without a number
    // must all get 400.
    for ((route, body) <- Seq("getBlock" -> """{"id": "zz"}""", "getBlockHash" -> """{"height": 7}""",
      "getLastBlocks" -> """{"number": 0}""", "generate" -> "{}"))
      assertEquals(400, post(route, body).statusCode)
  }
}
