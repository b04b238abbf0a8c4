/*
 * Mutable record of one track's title, artist, album, duration and tag list. Each field starts
 * empty rather than null, and the record is tied to its parser.
 */
package kpop.dutacristian;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo
{
  final TrackInfoParser owner;
  String title;
  String artist;
  String album;
  String duration;
  List tags;

  TrackInfo(TrackInfoParser parser)
  {
    this.owner = parser;
    this.title = "";
    this.artist = "";
    this.album = "";
    this.duration = "";
    this.tags = new ArrayList();
  }
}
